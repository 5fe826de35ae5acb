/*
 * Room entity pairing one optional CreditRule for female users with one for all others.
 */
package com.mingle.twine.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.TypeConverters
import java.io.Serializable

@Entity
class CreditRules : Serializable {
    @TypeConverters
    @ColumnInfo
    @JvmField
    var female: CreditRule? = null
    @TypeConverters
    @ColumnInfo
    @JvmField
    var others: CreditRule? = null
}
