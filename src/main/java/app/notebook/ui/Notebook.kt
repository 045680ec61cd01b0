package app.notebook.ui

/**
 * One photo note: [id] (0 until first saved), [date] as y, m, d, 24-hour hour, 12-hour hour,
 * minute, and the photo's file path. The list's edit flags are not stored.
 */
class Notebook(
    var id: Long = 0,
    var date: IntArray = IntArray(6),
    var imagePath: String = ""
) {
    @Transient
    var editable: Boolean = false

    @Transient
    var checked: Boolean = false

    /** The date as the list and the editor show it, e.g. "2026年12月16日 09:05". */
    fun dateText(): String =
        String.format("%d年%d月%d日 %02d:%02d", date[0], date[1], date[2], date[3], date[5])
}
