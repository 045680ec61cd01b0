package com.pelnevia.fgvbcx.llkdfs.oooerd

/**
 * A month's totals and its days, newest day first. Amounts are decimal strings.
 */
class HomeBillBean {
    var totalIncomeAmount: String = "0"
    var totalExpenditureAmount: String = "0"
    var lastMonth: String = ""
    var nextMonth: String = ""
    var dailyBillDetailList: MutableList<DailyBillDetail>? = null

    /**
     * One day of a month: its "MM月dd日" label, weekday, day totals and entries.
     */
    class DailyBillDetail {
        var id: Long = 0
        var billDate: String = ""
        var weekFlag: String = ""
        var incomeAmount: String = "0"
        var expenditureAmount: String = "0"
        var userAccountBooks: MutableList<UserAccountBook>? = null

        /**
         * One bill: billType 1 income ("收入"), 2 expense ("支出"); billDate is "yyyy-MM-dd".
         */
        class UserAccountBook {
            var id: Long = 0
            var dailyBillId: Long = 0
            var billType: Int = 2
            var billTypeName: String = ""
            var billName: String = ""
            var billDate: String = ""
            var billAmount: String = "0"
            var remarks: String = ""
        }
    }
}
