/*
 * A WorkManager worker that sends an in-app purchase transaction to the server with retries, then
 * posts an event telling listeners whether to consume the purchase. enqueue serializes the
 * transaction to JSON next to a fixed action string. doWork reads that JSON back and calls
 * processTransaction, or calls processRenewTransaction when no JSON is present. Both send paths
 * only start an asynchronous subscription, so doWork returns success right away. Send failures are
 * recorded to Crashlytics instead of making WorkManager retry.
 */
package com.mingle.twine.net.jobs

import android.content.Context
import android.text.TextUtils
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.mingle.global.utils.GsonUtil
import com.mingle.global.utils.Log
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.models.IapTransaction
import com.mingle.twine.models.eventbus.ConsumeAfterPurchaseEvent
import com.mingle.twine.models.requests.Base
import com.mingle.twine.repository.AppRepository
import com.mingle.twine.utils.rx.BaseCompletableObserver
import io.reactivex.Flowable
import java.util.concurrent.TimeUnit
import kotlin.math.pow
import org.greenrobot.eventbus.EventBus

class IapProcessJob(
    appContext: Context, workerParams: WorkerParameters
) : Worker(appContext, workerParams) {
    override fun doWork(): Result {
        try {
            val action = inputData.getString("EXTRA_ACTION")
            // Any other action, including a missing one, does nothing and still reports success.
            if ("PROCESS_TRANSACTION_ACTION" == action) {
                val transactionData = inputData.getString("TRANSACTION_DATA")
                if (transactionData != null) {
                    processTransaction(
                        GsonUtil.fromJson(transactionData, IapTransaction::class.java)
                    )
                } else {
                    // Reached when enqueue was given a null transaction, because its JSON entry is
                    // then null.
                    processRenewTransaction()
                }
            }
        } catch (th: Throwable) {
            // Every error, including a failed parse, is logged and swallowed, so the work never
            // fails or retries.
            Log.errorThrowable(th)
        }
        return Result.success()
    }

    /**
     * Used when no transaction data was given.
     */
    private fun processRenewTransaction() {
        val user = UserDataManager.getCachedUser()
        // With no cached user, no renew request is sent.
        if (user != null) {
            AppRepository.getInstance()
                .sendRenewTransaction(user.id)
                .subscribe(object : BaseCompletableObserver() {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        val errorMsg =
                            "processRenewTransaction error user_id: ${user.id}, error: ${e.message}, cause: ${e.cause}".trimIndent()
                        FirebaseCrashlytics.getInstance().recordException(Exception(errorMsg))
                    }
                })
        }
    }

    private fun processTransaction(origTransaction: IapTransaction?) {
        // A transaction already marked as sent is not sent again.
        if (origTransaction == null || origTransaction.isSent) {
            return
        }
        // The base request parameters are cast to a mutable map so the transaction fields can be
        // added. If toParams returns null, the !! throws, and doWork's catch logs it.
        val params = Base(applicationContext).toParams()!! as MutableMap<String, Any?>
        params["package_name"] = origTransaction.packageName
        params["product_id"] = origTransaction.productId
        params["product_token"] = origTransaction.productToken
        params["transaction_id"] = origTransaction.transactionId
        params["app_store_country_code"] = origTransaction.countryCode
        val transaction: IapTransaction = origTransaction
        // Counts as a subscription only when the type is non-null and equals "recurring", ignoring
        // case.
        val isSubscription = transaction.type != null && "recurring".equals(
            transaction.type,
            ignoreCase = true
        )
        // Every other type counts as consumable, including null. A null type therefore gives
        // isSubscription false and isConsumable true.
        val isConsumable = !"recurring".equals(transaction.type, ignoreCase = true)
        AppRepository.getInstance()
            .sendTransaction(params)
            .retryWhen { errors: Flowable<Throwable> ->
                // Retry up to 3 times with an exponential delay.
                errors
                    .zipWith<Int, Pair<Throwable, Int>>(
                        Flowable.range(1, 4)
                    ) { error: Throwable, attempt: Int -> Pair(error, attempt) }
                    .flatMap<Any> { (error, attempt) ->
                        if (attempt <= 3) {
                            // Errors 1, 2 and 3 each wait 2^attempt seconds (2, 4 and 8) before
                            // the send is resubscribed, so the request is made at most four times.
                            return@flatMap Flowable.timer(
                                2.0.pow(attempt).toLong(),
                                TimeUnit.SECONDS
                            )
                        }
                        // The fourth error ends the retries and reaches onError.
                        Flowable.error<Any>(error)
                    }
            }
            .subscribe(object : BaseCompletableObserver() {
                // The event carries the product token and consumable flag, so listeners know which
                // purchase to consume and whether it is consumable.
                override fun onComplete() {
                    EventBus.getDefault().post(
                        ConsumeAfterPurchaseEvent(
                            transaction.productToken, isConsumable
                        )
                    )
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Guards the report so a failure while building or recording it cannot escape
                    // the error handler.
                    try {
                        val errorMsg =
                            "processTransaction error package_name: ${transaction.packageName}, product_id: ${transaction.productId}, product_token: ${transaction.productToken}, transaction_id: ${transaction.transactionId}, is_subscription: $isSubscription, is_consumable: $isConsumable, error: ${e.message}, cause: ${e.cause}".trimIndent()
                        FirebaseCrashlytics.getInstance().recordException(Exception(errorMsg))
                    } catch (ignore: Throwable) {
                        ignore.printStackTrace()
                    }
                }
            })
    }

    companion object {
        @JvmStatic
        fun enqueue(iapTransaction: IapTransaction?) {
            // A missing transaction id is filled in on the caller's object before serialization,
            // for example "1700000000000" from the current milliseconds.
            if (iapTransaction != null && TextUtils.isEmpty(iapTransaction.transactionId)) {
                iapTransaction.transactionId = System.currentTimeMillis().toString()
            }
            // A null transaction stores null under the data key, which routes doWork to the renew
            // path.
            val data = workDataOf(
                "EXTRA_ACTION" to "PROCESS_TRANSACTION_ACTION",
                "TRANSACTION_DATA" to iapTransaction?.let { GsonUtil.toJson(it) }
            )

            WorkManagerInitDelegate.getWorkManager()?.enqueue(
                OneTimeWorkRequestBuilder<IapProcessJob>()
                    .setInputData(data)
                    .build()
            )
        }
    }
}
