package com.mingle.global.room

import android.content.Context

import com.mingle.global.model.response.ActionTokenSettingResponse

class GlobalDataBaseHelper {
    companion object {
        /**
         * Clears all data in the global database.
         * This function clears all tables in the global database instance associated with the provided context.
         * It requires a context as a parameter to obtain the database instance.
         *
         * @param applicationContext The Android context used to obtain the database instance.
         */
        fun clearDatabase(applicationContext: Context) {
            // Failures are only printed, so callers cannot tell whether the tables were cleared.
            // The database allows main-thread queries, so this also runs on the main thread.
            try {
                GlobalDatabase.getInstance(applicationContext).clearAllTables()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        /**
         * Retrieves the action token setting from the global database.
         *
         * @param applicationContext The application context used to access the global database.
         * @return The ActionTokenSettingResponse object containing the action token setting retrieved from the global database, or null if no setting is found.
         */
        @JvmStatic
        fun getActionTokenSetting(applicationContext: Context): ActionTokenSettingResponse? {
            // This runs synchronously on the calling thread.
            return GlobalDatabase.getInstance(applicationContext).getGlobalDao().getLatest()
        }


        /**
         * Saves the action token setting to the global database.
         *
         * This method saves the provided [actionTokenSettingResponse] to the global database.
         * If there is a cached action token setting ([cachedActionTokenSettingResponse]) with a non-empty last changed timestamp,
         * it will be deleted from the database before saving the new response.
         *
         * @param applicationContext The application context.
         * @param actionTokenSettingResponse The action token setting response to be saved.
         * @param cachedActionTokenSettingResponse The cached action token setting response, if available.
         */
        @JvmStatic
        fun saveActionTokenSetting(
            applicationContext: Context,
            actionTokenSettingResponse: ActionTokenSettingResponse,
            cachedActionTokenSettingResponse: ActionTokenSettingResponse?
        ) {
            // The old row is deleted only when its lastChangedAt is non-empty. A cached row with a
            // null or empty timestamp is left in place.
            if (cachedActionTokenSettingResponse?.lastChangedAt?.isNotEmpty() == true)
                GlobalDatabase.getInstance(applicationContext).getGlobalDao()
                    .delete(cachedActionTokenSettingResponse)
            // The delete and the insert are separate calls, and the insert runs even when nothing
            // was deleted.
            GlobalDatabase.getInstance(applicationContext).getGlobalDao()
                .insert(actionTokenSettingResponse)
        }

    }
}
