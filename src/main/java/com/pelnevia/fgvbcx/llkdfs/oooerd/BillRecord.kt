package com.pelnevia.fgvbcx.llkdfs.oooerd

import java.io.Serializable
import java.math.BigDecimal

/**
 * An edited bill as the edit screen hands it back to the detail screen ("singleBillBean").
 */
class BillRecord : Serializable {
    var id: Long = 0
    var billAmount: BigDecimal? = null
    var billDate: String? = null
    var billName: String? = null
    var billType: Int? = null
    var remarks: String? = null
}
