/*
 * Collects stateless helpers the app calls from many screens: list and ad comparison, hashing and
 * id generation, intents for the store, settings, mail and restarts, badge and view-tree helpers,
 * drawable tinting, text spans, and theme, cache and time-zone lookups. The object's only shared
 * state is a background thread pool, a main-thread Handler and precompiled regex patterns, all
 * created once when the object is first used. Each method works on its arguments alone, apart from
 * the few that call each other: restart helpers route through openSplashScreen, getCacheDirPath
 * and clearCacheFiles use getCacheDirectory, and tintSwitchThumb uses resolveThemeColor.
 */
package com.mingle.twine.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.FragmentActivity

import com.appodeal.ads.NativeAd
import com.bumptech.glide.Glide
import com.mingle.DutchCupid.R
import com.mingle.global.utils.Log
import com.mingle.global.utils.ToastUtil
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.ProcessPhoenix
import com.mingle.twine.activities.onboarding.SplashScreenActivity
import com.mingle.twine.models.TwineConstants
import com.mingle.twine.models.UserProfileProperty
import com.mingle.twine.models.UserTag
import com.mingle.twine.utils.font.CalligraphyTypefaceSpan
import com.mingle.twine.utils.tracking.TrackingUtil
import com.neovisionaries.i18n.CurrencyCode

import io.plaidapp.util.ColorUtils

import java.io.File
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Collections
import java.util.Random
import java.util.UUID
import java.util.concurrent.Executors
import java.util.regex.Pattern

import retrofit2.HttpException

import timber.log.Timber

object TwineUtils {

    /**
     * A cached pool starts a new thread whenever no idle one is free and reuses idle ones, so the
     * number of concurrent background tasks has no upper bound.
     */
    private val executor = Executors.newCachedThreadPool()
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread whatever
     * thread posted it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private val emailPattern = Pattern.compile(
        "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                "\\@" +
                "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                "(" +
                "\\." +
                "[a-zA-Z0-9][a-zA-Z0-9\\-]{1,25}" +
                ")+"
    )

    /**
     * Used with matches(), so the leading and trailing .* let the digit sit anywhere; since .
     * stops at line terminators, input that spans several lines does not match.
     */
    private val digitPattern = Pattern.compile(".*[0-9].*")
    private val nonDigitPattern = Pattern.compile(".*[^0-9].*")

    @JvmStatic
    fun <T : Comparable<T>> listsEqualIgnoreOrder(a: List<T?>?, b: List<T?>?): Boolean {
        if (a === b) {
            return true
        }

        if (a == null || b == null) {
            return false
        }

        if (a.size != b.size) {
            return false
        }

        // sortedWith returns new lists, so neither caller list is reordered; nulls sort before
        // every value.
        val sortedA = a.sortedWith(nullsFirst<T>(Comparator { o1, o2 ->
            compareValues<T>(
                o1,
                o2
            )
        }))
        val sortedB = b.sortedWith(nullsFirst<T>(Comparator { o1, o2 ->
            compareValues<T>(
                o1,
                o2
            )
        }))
        // Duplicates count: [a, null, b] and [b, a, null] both sort to [null, a, b] and are equal,
        // but [a, a, b] and [a, b, b] are not.
        return sortedA == sortedB
    }

    @JvmStatic
    fun isNullOrEmpty(list: Collection<*>?): Boolean {
        return list == null || list.isEmpty()
    }

    @JvmStatic
    fun isActivityAlive(context: Context?): Boolean {
        // Only a FragmentActivity can report itself alive; a plain Activity, an application
        // context or null gives false.
        return if (context is FragmentActivity) {
            !context.isFinishing && !context.isDestroyed
        } else {
            false
        }
    }

    @JvmStatic
    fun md5(s: String): String {
        try {
            val md = MessageDigest.getInstance("MD5")
            md.update(s.toByteArray())
            val hashBytes = md.digest()
            val sb = StringBuilder()
            // Each digest byte becomes two lowercase hex digits, a negative byte such as -1 giving
            // "ff", so the 16-byte MD5 digest yields a 32-character string.
            for (bytes in hashBytes) {
                sb.append(String.format("%02x", bytes))
            }
            return sb.toString()
        } catch (ignore: NoSuchAlgorithmException) {
            ignore.printStackTrace()
        }

        // Reached only when the platform offers no MD5 provider, so callers get an empty string
        // instead of an exception.
        return ""
    }

    @JvmStatic
    fun runInBackground(runnable: Runnable) {
        // The runnable runs on a pool thread, so it must not touch views; results meant for the UI
        // have to be posted back to the main thread.
        executor.execute(runnable)
    }

    @JvmStatic
    fun openPlayStore(context: Context) {
        val playStoreUrl = "market://details?id=com.mingle.DutchCupid"
        // The market scheme opens the store app directly; the flags keep the store out of this
        // app's back stack and let it open in its own task.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl))
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT
        )

        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Used when no app handles the market scheme, so the store page opens in whatever
            // handles https links.
            val fallbackIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.mingle.DutchCupid")
            )
            context.startActivity(fallbackIntent)
        }
    }

    /**
     * Sends a tracking event and then restarts the app.
     */
    @JvmStatic
    fun restartAppAfterTracking() {
        // The tracking call comes first so the event is recorded before the splash screen is
        // opened.
        TrackingUtil.trackResetApp()
        openSplashScreen(true, false)
    }

    @JvmStatic
    fun restartApp(force: Boolean) {
        // Never marks the launch as a rating flow.
        openSplashScreen(force, false)
    }

    @JvmStatic
    fun openSplashScreen(force: Boolean, isRateApp: Boolean = false) {
        // The application context is used so restarts work from any caller; starting an activity
        // from it requires FLAG_ACTIVITY_NEW_TASK.
        val appContext = TwineApplication.getApp()
        if (force) {
            // With force set, the application context is handed to ProcessPhoenix and the splash
            // intent below is never built.
            ProcessPhoenix.triggerRebirth(appContext)
        } else {
            val splashIntent = Intent(
                appContext,
                SplashScreenActivity::class.java
            ).apply {
                // NEW_TASK together with CLEAR_TASK discards the existing task, so the splash
                // screen ends up as the only activity.
                addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
                // The extra key must match the one the splash screen reads; restartApp and
                // restartAppAfterTracking always send false.
                putExtra(
                    "is_rating_app",
                    isRateApp
                )
            }
            appContext.startActivity(splashIntent)
        }
    }

    @JvmStatic
    fun sendEmail(context: Context, email: String, subject: String?, bodyText: String?) {
        try {
            // ACTION_SENDTO with a mailto URI is matched only by apps that handle mailto links,
            // and the chooser lets the user pick one.
            val emailIntent = Intent(Intent.ACTION_SENDTO)
            emailIntent.data = Uri.parse("mailto:$email")
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            emailIntent.putExtra(Intent.EXTRA_TEXT, bodyText)
            context.startActivity(Intent.createChooser(emailIntent, "Send mail..."))
        } catch (exc: ActivityNotFoundException) {
            // Thrown when no installed app accepts the intent, which the user learns from a toast.
            ToastUtil.showToast(context, "There are no email clients installed.")
        }
    }

    @JvmStatic
    fun setBadgeCount(textView: TextView?, total: Long) {
        if (textView != null) {
            // Zero and negative totals hide the badge with INVISIBLE, which keeps its space in the
            // layout.
            if (total > 0) {
                textView.visibility = View.VISIBLE
                // Up to 99 the number is shown as is; 150, for example, shows the
                // tw_badge_count_max string.
                if (total <= 99) {
                    textView.text = total.toString()
                } else {
                    textView.text = textView.context.getString(R.string.tw_badge_count_max)
                }
            } else {
                textView.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * The color argument is a color resource id, resolved through ContextCompat.getColor, not a
     * color int.
     */
    @JvmStatic
    fun tintSwitchThumb(context: Context?, switchCompat: SwitchCompat, color: Int) {
        if (context != null) {
            // A ColorStateList takes the first row that matches, so the unchecked row comes first
            // and the checked row second; each list below uses the same two-row order.
            val thumbStates = arrayOf(
                intArrayOf(-android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_checked)
            )

            // Resolved from a color resource; an unknown id makes getColor throw.
            val tintColor: Int = ContextCompat.getColor(context, color)

            // Theme lookup yields 0 when the attribute is missing or not a color, which would
            // leave the unchecked thumb transparent.
            val thumbNormalColor = resolveThemeColor(
                context,
                R.attr.colorSwitchThumbNormal
            )
            val thumbNormalColorList = intArrayOf(
                thumbNormalColor,
                tintColor
            )

            val foregroundColor =
                resolveThemeColor(
                    context,
                    android.R.attr.colorForeground
                )
            val foregroundColorList = intArrayOf(
                foregroundColor,
                tintColor
            )
            val foregroundColorThumbList = ColorStateList(thumbStates, foregroundColorList)
            val offColorThumbList = ColorStateList(thumbStates, thumbNormalColorList)

            // Both tint calls below wrap the same thumb drawable, and each setTintList call
            // replaces any tint list set before it.
            val wrappedThumbDrawable = DrawableCompat.wrap(switchCompat.thumbDrawable)
            DrawableCompat.setTintList(wrappedThumbDrawable, foregroundColorThumbList)

            DrawableCompat.setTintList(
                DrawableCompat.wrap(switchCompat.thumbDrawable),
                offColorThumbList
            )

        }
    }

    @JvmStatic
    fun openAppSettings(activity: Activity?) {
        if (activity != null) {
            try {
                val intent = Intent()
                // The package URI points the settings screen at this app's details page.
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:com.mingle.DutchCupid")

                // NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of
                // this app's task and out of recents.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                activity.startActivity(intent)
            } catch (error: Throwable) {
                // Any failure to open settings is only logged, so the caller sees nothing happen.
                Timber.d(error)
            }
        }
    }

    @JvmStatic
    fun isValidEmail(email: String): Boolean {
        // matches() requires the entire string to fit the pattern, so surrounding spaces make it
        // fail.
        return emailPattern.matcher(email).matches()
    }

    fun containsDigit(s: String?): Boolean {
        // Null is treated as an empty string, which contains no digit and gives false.
        val validated: String = s ?: ""
        return digitPattern.matcher(validated).matches()
    }

    fun containsNonDigit(s: String?): Boolean {

        // Null and empty both give false; "123" gives false and "12a" gives true.
        val validated: String = s ?: ""
        return nonDigitPattern.matcher(validated).matches()
    }


    /**
     * Returns the path of the cache directory followed by a slash. The external cache directory
     * is used when there is one, otherwise the internal cache directory.
     */
    @JvmStatic
    fun getCacheDirPath(context: Context?): String {
        // With a null context getCacheDirectory returns null, and Kotlin turns it into the text
        // "null", so the result is "null/".
        return getCacheDirectory(context).toString() + "/"
    }

    /**
     * Keeps the first and last character and replaces every character between them with a dot.
     */
    @JvmStatic
    fun maskMiddleCharacters(name: String): String {

        return when (name.length) {
            0, 1 -> name
            // Two characters keep only the first, so "Jo" becomes "J." with no final character
            // shown.
            2 -> String.format("%c.", name.first())
            else -> {

                val first = name.first()
                // Every character between the first and the last becomes '.', so "Anna" gives
                // "A..a" and a two-character name "Jo" gives "J.".
                val mask = name.substring(1, name.length - 1).map { '.' }.joinToString("")
                return String.format("%c%s%c", first, mask, name.last())

            }

        }
    }

    /**
     * Frees Glide's in-memory bitmap cache. Glide only clears it on the main thread, so the work is
     * posted there and callers may run on any thread.
     */
    @JvmStatic
    fun releaseMemory() {
        mainHandler.post {
            Glide.get(TwineApplication.getApp()).clearMemory()
        }
    }

    @JvmStatic
    fun clearCacheFiles(context: Context) {
        // Only the direct entries of the cache directory are deleted; File.delete fails on a
        // directory that still has content, and each delete result is ignored.
        val dir = getCacheDirectory(context)
        if (dir != null) {
            val files = dir.listFiles()
            files?.forEach {
                it.delete()
            }
        }

    }

    @JvmStatic
    fun isSameAd(oldAd: NativeAd?, newAd: NativeAd?): Boolean {
        // Two null ads count as the same, one null ad does not.
        if (oldAd == null && newAd == null) {
            return true
        }

        if (oldAd == null || newAd == null) {
            return false
        }

        // Ads are matched by title, call-to-action text and rating only, so other differences are
        // ignored.
        return (equalsNullSafe(
            oldAd.title,
            newAd.title
        )
                && equalsNullSafe(
            oldAd.callToAction,
            newAd.callToAction
        )
                && oldAd.rating == newAd.rating)
    }

    @JvmStatic
    fun copyToClipboard(context: Context, content: String?) {
        try {
            // The same string resource serves as the clip label and as the toast text below.
            val clipboardManager =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboardManager.setPrimaryClip(
                ClipData.newPlainText(
                    context.getString(R.string.tw_copied_to_clipboard),
                    content
                )
            )

            ToastUtil.showToast(
                context,
                context.getString(R.string.tw_copied_to_clipboard)
            )

        } catch (e: Exception) {
            // Any failure is shown to the user as a toast with the exception's message, which may
            // be null.
            ToastUtil.showToast(context, e.message)
        }
    }

    @JvmStatic
    fun onGlobalLayoutOnce(view: View?, listener: ViewTreeObserver.OnGlobalLayoutListener?) {
        if (view != null && listener != null) {
            val vto = view.viewTreeObserver
            // If the observer is no longer alive nothing is registered, and the listener never
            // runs.
            if (vto.isAlive) {
                vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Layout passes that leave the view at zero width or height are skipped,
                        // and the wrapper stays registered until a pass with a real size arrives.
                        if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                            // The wrapper removes itself before calling the listener, so the
                            // listener runs at most once; the observer is fetched again because
                            // the one captured earlier may have died.
                            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            listener.onGlobalLayout()
                        }
                    }
                })
            }
        }
    }

    @JvmStatic
    fun onPreDrawOnce(view: View?, listener: ViewTreeObserver.OnPreDrawListener?) {
        if (view != null && listener != null) {
            val vto = view.viewTreeObserver
            if (vto.isAlive) {
                vto.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                            view.viewTreeObserver.removeOnPreDrawListener(this)
                            // The inner listener's return value is ignored, and the wrapper always
                            // returns true so the frame is drawn.
                            listener.onPreDraw()
                        }
                        return true
                    }
                })
            }
        }
    }

    @JvmStatic
    fun updateLayoutParams(
        view: View,
        layoutParamsUpdateCallback: LayoutParamsUpdateCallback<*>
    ) {
        // Throws if the view has no layout params yet, for example when it was never added to a
        // parent.
        val lp = view.layoutParams!!
        layoutParamsUpdateCallback.update(lp)
        // Reassigning the params, even the same object, makes the view request a new layout, which
        // a change in place would not.
        view.layoutParams = lp
    }

    @JvmStatic
    fun equalsNullSafe(left: Any?, right: Any?): Boolean {
        // Two nulls are equal, one null is unequal to anything, and otherwise the left value's
        // equals decides.
        return (left == null && right == null
                || left != null && left == right)
    }

    @JvmStatic
    fun applyTypefaceToSpans(
        text: String?, typeface: Typeface?,
        vararg spanStrings: String?
    ): SpannableStringBuilder {
        val ssb = SpannableStringBuilder()
        ssb.append(text)

        // Without a typeface or span strings the plain text comes back unstyled.
        if (spanStrings.isEmpty() || typeface == null) {
            return ssb
        }

        // Each range gets its own span, since setSpan with an object that is already attached
        // would move it.
        for (spanItem in spanStrings) {
            if (spanItem != null && text != null) {
                // Matching is case-sensitive, and null span strings or null text are skipped.
                var startIndex = text.indexOf(spanItem, 0, false)
                while (startIndex >= 0) {
                    ssb.setSpan(
                        CalligraphyTypefaceSpan(typeface),
                        startIndex,
                        startIndex + spanItem.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    // The search restarts one character after the previous match, so overlapping
                    // occurrences are found too.
                    startIndex = text.indexOf(spanItem, startIndex + 1, false)
                }
            }
        }

        return ssb
    }

    @JvmStatic
    fun fromHtml(htmlString: String?): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY parses like the pre-N overload, so output is the same on every
            // API level.
            Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY)!!
        } else {
            Html.fromHtml(htmlString)!!
        }
    }


    /**
     * Generates an id of 20 random letters and digits followed by the current time in milliseconds.
     */
    @JvmStatic
    fun generateRandomId(): String {
        val stringBuilder = StringBuilder()
        val source = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXZY0123456789"

        // Picks 20 characters from a 62-character set, then appends the millisecond clock.
        val random = Random()
        val len = 20
        for (i in 0 until len) {
            stringBuilder.append(source[random.nextInt(source.length)])
        }

        stringBuilder.append(System.currentTimeMillis())
        return stringBuilder.toString()
    }

    /**
     * update receives the view's current params object and changes it in place; updateLayoutParams
     * reassigns it afterwards.
     */
    interface LayoutParamsUpdateCallback<T : ViewGroup.LayoutParams> {
        fun update(layoutParams: ViewGroup.LayoutParams)
    }

    @JvmStatic
    fun formatBadgeCount(context: Context, total: Int): String {
        // Totals up to 98 appear as numbers, including negatives such as -3, while 99 and above
        // use the tw_badge_count_max string.
        return if (total < 99) {
            total.toString()
        } else {
            context.getString(R.string.tw_badge_count_max)
        }
    }

    @JvmStatic
    fun getCountryCodeForCurrency(priceCurrencyCode: String?): String {
        if (!TextUtils.isEmpty(priceCurrencyCode)) {

            // The false argument makes the currency lookup case-insensitive; an unknown code
            // returns null.
            val code = CurrencyCode.getByCode(
                priceCurrencyCode,
                false
            )

            if (code != null) {
                val countries = code.countryList

                // Only a currency used by exactly one country yields a code: a currency shared by
                // many countries, such as EUR, returns an empty string.
                if (countries != null && countries.size == 1 && countries[0] != null) {
                    return countries[0].alpha2
                }
            }
        }

        return ""
    }

    /**
     * Generate a unique id for the device
     */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun generateDeviceId(context: Context): String {

        /*
         * In some cases, the ANDROID_ID is null or an empty string.
         * So we just generate a random UUID
         */
        val androidId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )

        // A null ANDROID_ID also passes TextUtils.isEmpty, so the first check only lets the null
        // case end sooner.
        return if (androidId == null || TextUtils.isEmpty(androidId)) {
            UUID.randomUUID().toString()
        } else {
            "${System.currentTimeMillis()}-${androidId}"
        }
    }

    @JvmStatic
    fun getGenderIdFromMap(genderName: String?): Int {
        val id = TwineConstants.genderMap[genderName]

        // A name missing from genderMap, null included, makes this throw NullPointerException.
        return id!!
    }

    @JvmStatic
    fun getTimeZoneId(): String {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val tz = android.icu.util.TimeZone.getDefault()
            // Passing null as the second argument skips reporting whether the id is a system id;
            // an id ICU does not recognise yields null.
            var timezoneID = android.icu.util.TimeZone.getCanonicalID(tz.id, null)
            if (timezoneID == null) {
                timezoneID = tz.id
            }

            // Falls back to the java.util default so a blank ICU result never reaches the caller.
            if (timezoneID == null || timezoneID.isEmpty()) {
                timezoneID = java.util.TimeZone.getDefault().id
            }

            return timezoneID
        }

        return java.util.TimeZone.getDefault().id
    }

    @JvmStatic
    fun getGenderIdFromAltMap(genderName: String?): Int {
        val id = TwineConstants.genderLookingForMap[genderName]
        // Like getGenderIdFromMap this throws NullPointerException for names absent from
        // genderLookingForMap.
        return id!!
    }

    @JvmStatic
    fun showHttpError(activity: Activity, throwable: Throwable?) {
        // Any throwable other than an HttpException, including null, is ignored without showing
        // anything.
        if (throwable is HttpException) {
            val application = TwineApplication.getApp()
            val apiHelper = application.retrofitHelperInstance
            // The parsed server message is preferred; when it is null or empty, the exception's
            // own message is shown instead.
            val message = apiHelper?.getErrorMessage(throwable)
            if (!TextUtils.isEmpty(message)) {
                TwineDialogHelper.showSimpleDialog(
                    activity,
                    activity.getString(R.string.tw_error),
                    message,
                    null
                )
            } else {
                TwineDialogHelper.showSimpleDialog(
                    activity,
                    activity.getString(R.string.tw_error),
                    throwable.message,
                    null
                )
            }
        }
    }

    fun applyBackgroundColor(@ColorInt color: Int, background: Drawable?) {
        try {
            if (background is ShapeDrawable) {
                (background.mutate() as ShapeDrawable).paint.color = color
            } else if (background is GradientDrawable) {
                (background.mutate() as GradientDrawable).setColor(color)
            } else if (background is ColorDrawable) {
                (background.mutate() as ColorDrawable).color = color
            } else if (background is StateListDrawable) {
                // A state list keeps its children in its DrawableContainerState, and each child is
                // recolored recursively through this method.
                val state = background.constantState
                val children =
                    (state as DrawableContainer.DrawableContainerState?)!!.children
                for (d in children) {
                    if (d != null) {
                        applyBackgroundColor(color, d)
                    }
                }
            } else if (background is RippleDrawable) {
                // Each layer is recolored through this method; a layer that is null or of another
                // type only logs a debug message.
                val layers = background.numberOfLayers
                for (i in 0 until layers) {
                    applyBackgroundColor(color, background.getDrawable(i))
                }

                // Alter the ripple color
                val pressedColor = ColorUtils.modifyAlpha(color, 0.5f)
                // The empty state set matches every state, so it must come last to act as the
                // default after pressed and focused.
                val states = arrayOf(
                    intArrayOf(android.R.attr.state_pressed),
                    intArrayOf(android.R.attr.state_focused),
                    intArrayOf()
                )

                // Pressed and focused ripples use the color passed through ColorUtils.modifyAlpha
                // with 0.5f, while the resting ripple uses the color unchanged.
                val colors = intArrayOf(pressedColor, pressedColor, color)
                val rippleColors = ColorStateList(states, colors)
                (background.mutate() as RippleDrawable).setColor(rippleColors)
            } else {
                Log.debug(
                    TwineUtils::class.java.simpleName,
                    "Not a valid background type"
                )
            }
        } catch (e: Exception) {
            // Any exception, such as a null constant state in the StateListDrawable branch, is
            // printed and the drawable is left as far as it got.
            e.printStackTrace()
        }
    }

    fun areStringListsEqual(
        oldList: ArrayList<String>?,
        newList: ArrayList<String>?
    ): Boolean {

        if (oldList == null && newList == null) {
            return true
        }

        if (oldList == null || newList == null) {
            return false
        }

        if (oldList.size != newList.size) {
            return false
        }

        // Both caller lists are sorted in place, so callers see them reordered after the call.
        Collections.sort(oldList)
        Collections.sort(newList)

        for (i in oldList.indices) {
            // Elements are matched through compareTo, so two strings are equal here exactly when
            // their natural ordering puts them level.
            if (oldList[i].compareTo(newList[i]) != 0) {
                return false
            }
        }

        return true
    }

    fun arePropertyListsEqual(
        oldList: ArrayList<UserProfileProperty>?,
        newList: ArrayList<UserProfileProperty>?
    ): Boolean {
        if (oldList == null && newList == null) {
            return true
        }

        if (oldList == null || newList == null) {
            return false
        }

        if (oldList.size != newList.size) {
            return false
        }

        // Sorting relies on UserProfileProperty's compareTo, and both caller lists stay reordered
        // afterwards.
        Collections.sort(oldList)
        Collections.sort(newList)

        for (i in oldList.indices) {
            // Properties count as equal when compareTo returns 0, whatever their equals method
            // says.
            if (oldList[i].compareTo(newList[i]) != 0) {
                return false
            }
        }

        return true
    }

    fun areTagListsEqual(
        oldList: ArrayList<UserTag>?,
        newList: ArrayList<UserTag>?
    ): Boolean {
        if (oldList == null && newList == null) {
            return true
        }

        if (oldList == null || newList == null) {
            return false
        }

        if (oldList.size != newList.size) {
            return false
        }

        // Same approach as the other list checks: both lists are sorted in place with UserTag's
        // ordering and compared pairwise.
        Collections.sort(oldList)
        Collections.sort(newList)

        for (i in oldList.indices) {
            if (oldList[i].compareTo(newList[i]) != 0) {
                return false
            }
        }

        return true
    }

    fun getCacheDirectory(context: Context?): File? {
        if (context == null) return null

        return try {
            // The external cache directory is preferred when present, and the internal one is used
            // otherwise or when the lookup throws.
            if (context.externalCacheDir != null) {
                context.externalCacheDir
            } else {
                context.cacheDir
            }
        } catch (ex: Exception) {
            context.cacheDir
        }

    }

    @ColorInt
    fun resolveThemeColor(context: Context, @AttrRes attr: Int): Int {
        val value = TypedValue()
        if (context.theme.resolveAttribute(attr, value, true)) {
            // A color written directly in the theme comes back as an int type, and its data field
            // is the color.
            if (value.type >= TypedValue.TYPE_FIRST_INT && value.type <= TypedValue.TYPE_LAST_INT) {
                return value.data
            } else if (value.type == TypedValue.TYPE_STRING) {
                return context.resources.getColor(value.resourceId)
            }
        }
        // An attribute the theme does not define, or one of any other type, gives 0, which is
        // fully transparent.
        return 0
    }
}
