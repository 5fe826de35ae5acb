/*
 * A Room entity that marks one message as reported, keyed by its message id.
 */
package com.mingle.inbox.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity
class InboxMessageReported(@PrimaryKey @JvmField var messageId: Long) : Serializable
