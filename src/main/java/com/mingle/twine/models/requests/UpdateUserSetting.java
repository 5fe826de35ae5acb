/*
 * Sends the user's settings: enter-to-send, showing age on the public profile, and four push
 * notification switches. The constructor copies each flag from a UserSetting. The user id is taken
 * from the cached user when the object is built.
 */
package com.mingle.twine.models.requests;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.models.UserSetting;

public class UpdateUserSetting extends Base {

    @SerializedName("enter_to_send")
    private boolean enterToSend;
    @SerializedName("public_profile_show_age")
    private boolean publicProfileShowAge;
    @SerializedName("push_notification_new_like_enable")
    private boolean pushNotificationNewLikeEnable;
    @SerializedName("push_notification_new_message_enable")
    private boolean pushNotificationNewMessageEnable;
    @SerializedName("push_notification_new_hi_enable")
    private boolean pushNotificationNewHiEnable;
    @SerializedName("push_notification_new_information_promotion_enable")
    private boolean pushNotificationNewPromotionEnable;

    @SerializedName("user_id")
    private int feedUserId = UserDataManager.INSTANCE.getCachedUser().id;

    /**
     * setting must not be null, since all six flags are read from it.
     */
    public UpdateUserSetting(Context context, UserSetting setting) {
        super(context);
        this.publicProfileShowAge = setting.isPublicProfileShowAge;
        this.enterToSend = setting.isEnterToSend;
        this.pushNotificationNewHiEnable = setting.isPushNotificationNewHiEnable;
        this.pushNotificationNewLikeEnable = setting.isPushNotificationNewLikeEnable;
        this.pushNotificationNewMessageEnable = setting.isPushNotificationNewMessageEnable;
        this.pushNotificationNewPromotionEnable = setting.isPushNotificationNewPromotionEnable;
    }

    public int getFeedUserId() {
        return feedUserId;
    }


}
