/*
 * Gives the profile screen the current user through LiveData. user is loaded from the repository
 * with defaults at construction. refreshUser loads it again and posts it, while publishUser posts
 * the copy already held. Credits, name and verified flag are read from UserDataManager's cache,
 * not from user. Update and save failures are passed on as error strings, and hide-in-search
 * changes are posted as FeedSearchHiddenData for the cached user's id.
 */
package com.mingle.twine.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.models.User
import com.mingle.twine.repository.UserRepository

class MeViewModel : AndroidViewModel {
    private var user: User
    private val errors = MutableLiveData<String>()
    private val currentUser = MutableLiveData<User>()
    private var hiddenInSearch = false
    private val hiddenUpdates = MutableLiveData<FeedSearchHiddenData>()
    private val userRepository: UserRepository

    constructor(application: Application, userRepository: UserRepository) : super(application) {
        this.userRepository = userRepository
        // When the repository returns null, a default User is used so user is never null.
        this.user = userRepository.getUserWithDefaults() ?: User()
    }

    fun publishUser() {
        currentUser.postValue(user)
    }

    fun getCredits(): Int {
        // This reads the cache, so a value given to setCredits, which changes only user, is not
        // returned here.
        return UserDataManager.getCachedUser()?.credits ?: 0
    }

    fun getErrors(): MutableLiveData<String> {
        return errors
    }

    fun getHiddenUpdates(): MutableLiveData<FeedSearchHiddenData> {
        return hiddenUpdates
    }

    fun getCurrentUser(): MutableLiveData<User> {
        return currentUser
    }

    fun getDisplayName() : String {
        // Returns the cached user's name, or an empty string when no user is cached.
        return UserDataManager.getCachedUser()?.name ?: ""
    }

    fun isVerifiedUser() : Boolean {
        // Returns the cached user's verified flag, false when no user is cached.
        return UserDataManager.getCachedUser()?.isVerified() ?: false
    }

    fun onUpdateResult(isSuccessful: Boolean, errorMessage: String) {
        // A successful result posts nothing. Only failure messages reach observers.
        if (!isSuccessful) {
            errors.postValue(errorMessage)
        }
    }

    fun onSaveResult(isSuccessful: Boolean, errorMessage: String) {
        if (!isSuccessful) {
            errors.postValue(errorMessage)
        }
    }

    fun refreshUser() {
        user = userRepository.getUserWithDefaults() ?: User()
        // The stored hidden flag is taken from the freshly loaded user.
        hiddenInSearch = user.isFeedSearchHidden
        currentUser.postValue(user)
    }

    fun setCredits(credits: Int) {
        user.credits = credits
    }

    fun updateHiddenInSearch(isHiddenInSearch: Boolean) {
        hiddenInSearch = isHiddenInSearch
        // With no cached user the flag is still stored, but nothing is posted.
        UserDataManager.getCachedUser()?.let {
            hiddenUpdates.postValue(FeedSearchHiddenData(it.id, hiddenInSearch))
        }
    }

    /**
     * Value type compared by id and isHidden. Example hash: id 5 and hidden true give 31 * 5 +
     * 1231 = 1386, because a true Boolean hashes to 1231.
     */
    class FeedSearchHiddenData(private val id: Int, private val isHidden: Boolean) {

        fun getId(): Int {
            return id
        }

        fun isHidden(): Boolean {
            return isHidden
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FeedSearchHiddenData) return false

            if (id != other.id) return false
            if (isHidden != other.isHidden) return false

            return true
        }

        override fun hashCode(): Int {
            return 31 * id + isHidden.hashCode()
        }

        override fun toString(): String {
            return "FeedSearchHiddenData(id=$id, isHidden=$isHidden)"
        }
    }
}
