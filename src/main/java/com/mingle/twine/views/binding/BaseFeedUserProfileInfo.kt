/*
 * Fills a feed profile screen from one FeedUser through an interface whose default methods do the
 * work, leaving only updateHiStatus for the implementing screen to supply. The expected order is
 * setupRecyclerViews once per binding, which gives the tag and property lists their spacing and
 * wrapping layout, then bindProfile. bindProfile shows a status dialog for missing, deleted,
 * banned, suspended or hidden users, sets the media pager, name and location, and shows or hides
 * each profile section and its group header by whether the user has data for it. It then wires the
 * scrollbar and the click listeners. Private helpers serve the media previous and next buttons, a
 * test-mode info dialog and the status dialog, whose button finishes the activity; the interface
 * holds no fields, so all state lives in the passed binding and the listeners set on its views.
 */
package com.mingle.twine.views.binding

import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.mingle.DutchCupid.R
import com.mingle.global.utils.PixelUtil
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.databinding.FragmentFeedProfileBinding
import com.mingle.twine.extensions.attachVerticalScrollHelper
import com.mingle.twine.fragments.dialog.FeedUserStatusDialogFragment
import com.mingle.twine.models.FeedUser
import com.mingle.twine.utils.LanguageUtil
import com.mingle.twine.utils.DebouncedOnClickListener
import com.mingle.twine.utils.TwineDialogHelper
import com.mingle.twine.views.adapters.FeedProfileMediasAdapter
import com.mingle.twine.views.adapters.ProfilePropertyAdapter
import com.mingle.twine.views.adapters.ProfileQuestionsAnswersAdapter
import com.mingle.twine.views.adapters.ProfileTagAdapter
import com.mingle.twine.views.recyclerview.CustomSpacesItemDecoration
import com.mingle.twine.views.standalonescrollbar.view.OnScrollChangedListener
import java.util.Locale

/**
 * Every member except updateHiStatus has a default body. The private helpers can be reached only
 * from these defaults, never from an implementing class.
 */
interface BaseFeedUserProfileInfo {

    /**
     * Binds in a fixed order: status check, media, name and location, then the sections grouped
     * under the looking-for, basic-info and lifestyle headers, then hi state, scroll wiring and
     * clicks. Each section is shown only when its value is non-null and non-empty, and is set GONE
     * otherwise, so rebinding the same binding with a sparser user hides sections left from the
     * previous one. The property lists get their layout managers only in setupRecyclerViews, so
     * that must run first.
     */
    fun bindProfile(
        activity: FragmentActivity,
        childFragmentManager: FragmentManager,
        binding: FragmentFeedProfileBinding,
        user: FeedUser?,
        adapter: FeedProfileMediasAdapter?,
        outerClickListener: DebouncedOnClickListener,
        outerScrollChangedListener: OnScrollChangedListener
    ) {
        // With no user nothing else is bound: the invalid-profile dialog is shown and the method
        // returns before touching any view.
        if (user == null) {
            val statusText = activity.getString(R.string.tw_profile_invalid)
            showStatusDialog(activity, childFragmentManager, statusText)
            return
        }

        // The status dialog is shown on top; the profile is still bound below it
        if (user.isDeleted) {
            val statusText = activity.getString(R.string.tw_profile_invalid)
            showStatusDialog(activity, childFragmentManager, statusText)
        } else if (user.isBanned || user.isSuspended || user.isHidden) {
            // isDeleted is checked first, so a deleted user gets only the invalid-profile dialog
            // whatever the other flags say. Banned or suspended wins over hidden: a user who is
            // both hidden and suspended gets banned_profile_suspended, and one who is only hidden
            // gets banned_profile. At most one dialog is shown per call.
            val statusText = activity.getString(
                if (user.isBanned || user.isSuspended) {
                    R.string.banned_profile_suspended
                } else {
                    R.string.banned_profile
                }
            )
            showStatusDialog(activity, childFragmentManager, statusText)
        }

        // Medias
        if (adapter != null) {
            // With a null adapter the pager keeps whatever adapter it already had, and the
            // indicator is left untouched. Only when a new adapter is set is the indicator reset
            // to position 0 of itemCount pages.
            binding.vpMedias.adapter = adapter
            binding.vpMedias.offscreenPageLimit = 1
            binding.mediaIndicator.setup(0, adapter.itemCount)
        }
        // The expanded and collapsed copies of the badge get the same visibility, so they always
        // agree.
        binding.hasPhotosBadge.visibility = if (user.hasPhotos) View.VISIBLE else View.GONE
        binding.hasPhotosBadgeCollapsed.visibility = if (user.hasPhotos) View.VISIBLE else View.GONE

        // Show age on public profile setting
        val showAge = user.userSetting?.isPublicProfileShowAge ?: false
        // A null userSetting counts as not showing age, so the age is hidden unless the setting
        // explicitly allows it.
        if (showAge) {
            // Locale.US keeps the age in ASCII digits whatever the device locale. Only this branch
            // trims the name: " Anna " aged 30 becomes "Anna, 30", while the no-age branch shows "
            // Anna " unchanged.
            val name = String.format(Locale.US, "%s, %d", user.name.trim(), user.age)
            binding.tvName.text = name
            binding.tvNameCollapsed.text = name
        } else {
            binding.tvName.text = user.name
            binding.tvNameCollapsed.text = user.name
        }
        binding.locationContainer.visibility = View.VISIBLE
        // The location row is always visible; getLocationOrDefault supplies the unknown-location text when
        // the user has no location.
        binding.tvLocation.text = user.getLocationOrDefault(activity.getString(R.string.tw_setting_unknown_location))

        // Say Hi
        binding.btnSayHi.visibility = View.VISIBLE

        // Questions & answers
        if (user.questionsAndAnswers != null && user.questionsAndAnswers!!.isNotEmpty()) {
            // The !! reads assume questionsAndAnswers does not change between the null check and
            // its use. Unlike tags, the list is passed whole, with no filtering of its entries.
            val questionsAndAnswersAdapter =
                ProfileQuestionsAnswersAdapter(user.questionsAndAnswers)
            binding.rvQuestionsAnswers.adapter = questionsAndAnswersAdapter
            binding.rvQuestionsAnswers.visibility = View.VISIBLE
        } else {
            binding.rvQuestionsAnswers.visibility = View.GONE
        }

        // Tags
        if (user.tags != null && user.tags!!.any { !it.name.isNullOrEmpty() }) {
            // Only tags with a non-empty name reach the adapter: a list holding "a", an empty name
            // and a null name yields one item. The any() check above uses the same test, so the
            // section shows exactly when this filtered list is non-empty.
            val tagAdapter = ProfileTagAdapter(user.tags!!.filter { !it.name.isNullOrEmpty() })
            binding.rvTags.adapter = tagAdapter
            binding.tagsIcon.visibility = View.VISIBLE
            binding.tvTagsTitle.visibility = View.VISIBLE
            binding.rvTags.visibility = View.VISIBLE
        } else {
            binding.tagsIcon.visibility = View.GONE
            binding.tvTagsTitle.visibility = View.GONE
            binding.rvTags.visibility = View.GONE
        }

        // About me
        if (!user.aboutMe.isNullOrEmpty()) {
            binding.tvAboutMe.text = user.aboutMe
            binding.aboutMeIcon.visibility = View.VISIBLE
            binding.tvAboutMeTitle.visibility = View.VISIBLE
            binding.tvAboutMe.visibility = View.VISIBLE
        } else {
            binding.aboutMeIcon.visibility = View.GONE
            binding.tvAboutMeTitle.visibility = View.GONE
            binding.tvAboutMe.visibility = View.GONE
        }

        // Looking for
        binding.lookingForHeader.visibility = View.GONE
        // lookingForHeader was just reset to GONE. Either this section or the I-am-here-for
        // section below can turn it back on, so the header shows when at least one of them has
        // data.
        if (!user.lookingFor.isNullOrEmpty()) {
            binding.tvLookingFor.text = user.lookingFor
            binding.lookingForIcon.visibility = View.VISIBLE
            binding.tvLookingForTitle.visibility = View.VISIBLE
            binding.lookingForContainer.visibility = View.VISIBLE
            binding.lookingForHeader.visibility = View.VISIBLE
        } else {
            binding.lookingForIcon.visibility = View.GONE
            binding.tvLookingForTitle.visibility = View.GONE
            binding.lookingForContainer.visibility = View.GONE
        }

        // This branch only ever sets lookingForHeader to VISIBLE and never hides it, so it cannot
        // undo a header the looking-for section already showed.
        if (user.iAmHereFor != null && user.iAmHereFor!!.isNotEmpty()) {
            val propertyAdapter = ProfilePropertyAdapter(user.iAmHereFor)
            binding.rvIAmHereFor.adapter = propertyAdapter
            binding.iAmHereForIcon.visibility = View.VISIBLE
            binding.tvIAmHereForTitle.visibility = View.VISIBLE
            binding.rvIAmHereFor.visibility = View.VISIBLE
            binding.lookingForHeader.visibility = View.VISIBLE
        } else {
            binding.iAmHereForIcon.visibility = View.GONE
            binding.tvIAmHereForTitle.visibility = View.GONE
            binding.rvIAmHereFor.visibility = View.GONE
        }

        // Several sections below set basicInfoHeader VISIBLE and none of them sets it GONE, so it
        // ends visible if any one of them had data. Profession leaves it alone either way.
        binding.basicInfoHeader.visibility = View.GONE
        // Height
        if (user.heightInches > 0 && user.heightCm > 0) {
            // Both heights must be positive for the row to show. The unit follows the signed-in
            // user's cached country code, not the viewed profile's: only an exact "US" picks
            // inches, while a null cached user or any other code picks centimetres.
            val showHeightInInches =
                UserDataManager.getCachedUser()?.getCountryCode() == "US"
            if (showHeightInInches) {
                binding.tvHeightTitle.text = activity.getString(
                    R.string.profile_height,
                    activity.getString(R.string.profile_height_inches)
                )
                // The number and unit word are built in code with Locale.US; only the title comes
                // from string resources. toInt() drops any fractional part, so a stored 70.9 would
                // show as "70 inches".
                val height = String.format(Locale.US, "%d inches", user.heightInches.toInt())
                binding.tvHeight.text = height
            } else {
                binding.tvHeightTitle.text = activity.getString(
                    R.string.profile_height,
                    activity.getString(R.string.profile_height_cm)
                )
                val height = String.format(Locale.US, "%d cm", user.heightCm.toInt())
                binding.tvHeight.text = height
            }
            binding.heightIcon.visibility = View.VISIBLE
            binding.tvHeightTitle.visibility = View.VISIBLE
            binding.heightContainer.visibility = View.VISIBLE
            binding.basicInfoHeader.visibility = View.VISIBLE
        } else {
            binding.heightIcon.visibility = View.GONE
            binding.tvHeightTitle.visibility = View.GONE
            binding.heightContainer.visibility = View.GONE
        }

        // Body type
        if (!user.bodyType.isNullOrEmpty()) {
            // The single string is wrapped in a one-element list so that the list adapter used for
            // multi-value fields such as ethnicities can show it as one item.
            val singleItemAdapter = ProfilePropertyAdapter(listOf(user.bodyType))
            binding.rvBodyType.adapter = singleItemAdapter
            binding.bodyTypeIcon.visibility = View.VISIBLE
            binding.tvBodyTypeTitle.visibility = View.VISIBLE
            binding.rvBodyType.visibility = View.VISIBLE
            binding.basicInfoHeader.visibility = View.VISIBLE
        } else {
            binding.bodyTypeIcon.visibility = View.GONE
            binding.tvBodyTypeTitle.visibility = View.GONE
            binding.rvBodyType.visibility = View.GONE
        }

        // Ethnicities
        if (user.ethnicities != null && user.ethnicities!!.isNotEmpty()) {
            // Ethnicities is already a list and is passed as is, after the same null-then-!! check
            // used for questionsAndAnswers.
            val singleItemAdapter = ProfilePropertyAdapter(user.ethnicities)
            binding.rvEthnicities.adapter = singleItemAdapter
            binding.ethnicitiesIcon.visibility = View.VISIBLE
            binding.tvEthnicitiesTitle.visibility = View.VISIBLE
            binding.rvEthnicities.visibility = View.VISIBLE
            binding.basicInfoHeader.visibility = View.VISIBLE
        } else {
            binding.ethnicitiesIcon.visibility = View.GONE
            binding.tvEthnicitiesTitle.visibility = View.GONE
            binding.rvEthnicities.visibility = View.GONE
        }

        // Religion
        if (!user.religion.isNullOrEmpty()) {
            binding.tvReligion.text = user.religion
            binding.religionIcon.visibility = View.VISIBLE
            binding.tvReligionTitle.visibility = View.VISIBLE
            binding.religionContainer.visibility = View.VISIBLE
            binding.basicInfoHeader.visibility = View.VISIBLE
        } else {
            binding.religionIcon.visibility = View.GONE
            binding.tvReligionTitle.visibility = View.GONE
            binding.religionContainer.visibility = View.GONE
        }

        // Marital status
        if (!user.maritalStatus.isNullOrEmpty()) {
            val singleItemAdapter = ProfilePropertyAdapter(listOf(user.maritalStatus))
            binding.rvMaritalStatus.adapter = singleItemAdapter
            binding.maritalStatusIcon.visibility = View.VISIBLE
            binding.tvMaritalStatusTitle.visibility = View.VISIBLE
            binding.rvMaritalStatus.visibility = View.VISIBLE
            binding.basicInfoHeader.visibility = View.VISIBLE
        } else {
            binding.maritalStatusIcon.visibility = View.GONE
            binding.tvMaritalStatusTitle.visibility = View.GONE
            binding.rvMaritalStatus.visibility = View.GONE
        }

        //  Have children
        if (!user.haveChildren.isNullOrEmpty()) {
            val singleItemAdapter = ProfilePropertyAdapter(listOf(user.haveChildren))
            binding.rvHaveChildren.adapter = singleItemAdapter
            binding.haveChildrenIcon.visibility = View.VISIBLE
            binding.tvHaveChildrenTitle.visibility = View.VISIBLE
            binding.rvHaveChildren.visibility = View.VISIBLE
            binding.basicInfoHeader.visibility = View.VISIBLE
        } else {
            binding.haveChildrenIcon.visibility = View.GONE
            binding.tvHaveChildrenTitle.visibility = View.GONE
            binding.rvHaveChildren.visibility = View.GONE
        }

        // Want children
        if (!user.wantChildren.isNullOrEmpty()) {
            val singleItemAdapter = ProfilePropertyAdapter(listOf(user.wantChildren))
            binding.rvWantChildren.adapter = singleItemAdapter
            binding.wantChildrenIcon.visibility = View.VISIBLE
            binding.tvWantChildrenTitle.visibility = View.VISIBLE
            binding.rvWantChildren.visibility = View.VISIBLE
            binding.basicInfoHeader.visibility = View.VISIBLE
        } else {
            binding.wantChildrenIcon.visibility = View.GONE
            binding.tvWantChildrenTitle.visibility = View.GONE
            binding.rvWantChildren.visibility = View.GONE
        }

        // Profession
        if (!user.profession.isNullOrEmpty()) {
            // Profession is shown as plain text, with no list adapter.
            binding.tvProfession.text = user.profession
            binding.professionIcon.visibility = View.VISIBLE
            binding.tvProfessionTitle.visibility = View.VISIBLE
            binding.tvProfession.visibility = View.VISIBLE
        } else {
            binding.professionIcon.visibility = View.GONE
            binding.tvProfessionTitle.visibility = View.GONE
            binding.tvProfession.visibility = View.GONE
        }

        // Interested In
        if (!user.interestedIns.isNullOrEmpty()) {
            // interestedIns is a list, so it goes to the adapter directly instead of through
            // listOf.
            val singleItemAdapter = ProfilePropertyAdapter(user.interestedIns)
            binding.rvInterestedIns.adapter = singleItemAdapter
            binding.interestedInsIcon.visibility = View.VISIBLE
            binding.tvInterestedInsTitle.visibility = View.VISIBLE
            binding.rvInterestedIns.visibility = View.VISIBLE
            binding.basicInfoHeader.visibility = View.VISIBLE
        } else {
            binding.interestedInsIcon.visibility = View.GONE
            binding.tvInterestedInsTitle.visibility = View.GONE
            binding.rvInterestedIns.visibility = View.GONE
        }
        //  Education
        if (!user.education.isNullOrEmpty()) {
            val singleItemAdapter = ProfilePropertyAdapter(listOf(user.education))
            binding.rvEducation.adapter = singleItemAdapter
            binding.educationIcon.visibility = View.VISIBLE
            binding.tvEducationTitle.visibility = View.VISIBLE
            binding.rvEducation.visibility = View.VISIBLE
            binding.basicInfoHeader.visibility = View.VISIBLE
        } else {
            binding.educationIcon.visibility = View.GONE
            binding.tvEducationTitle.visibility = View.GONE
            binding.rvEducation.visibility = View.GONE
        }

        //  Languages
        if (!user.languagesIKnow.isNullOrEmpty()) {
            //  Setup the Languages I know
            val languages = LanguageUtil.toLanguageNames(user.languagesIKnow)
            // The adapter receives the names returned by LanguageUtil, not the raw languagesIKnow
            // values; the emptiness check above is made on the raw values.
            val singleItemAdapter = ProfilePropertyAdapter(languages)
            binding.rvLanguages.adapter = singleItemAdapter
            binding.languagesIcon.visibility = View.VISIBLE
            binding.tvLanguagesTitle.visibility = View.VISIBLE
            binding.rvLanguages.visibility = View.VISIBLE
            binding.basicInfoHeader.visibility = View.VISIBLE
        } else {
            binding.languagesIcon.visibility = View.GONE
            binding.tvLanguagesTitle.visibility = View.GONE
            binding.rvLanguages.visibility = View.GONE
        }

        // Zodiac
        if (!user.zodiac.isNullOrEmpty()) {
            val singleItemAdapter = ProfilePropertyAdapter(listOf(user.zodiac))
            binding.rvZodiac.adapter = singleItemAdapter
            binding.zodiacIcon.visibility = View.VISIBLE
            binding.tvZodiacTitle.visibility = View.VISIBLE
            binding.rvZodiac.visibility = View.VISIBLE
            binding.basicInfoHeader.visibility = View.VISIBLE
        } else {
            binding.zodiacIcon.visibility = View.GONE
            binding.tvZodiacTitle.visibility = View.GONE
            binding.rvZodiac.visibility = View.GONE
        }

        //  Personality Type
        if (!user.personalityType.isNullOrEmpty()) {
            val singleItemAdapter = ProfilePropertyAdapter(listOf(user.personalityType))
            binding.rvPersonalityType.adapter = singleItemAdapter
            binding.personalityTypeIcon.visibility = View.VISIBLE
            binding.tvPersonalityTypeTitle.visibility = View.VISIBLE
            binding.rvPersonalityType.visibility = View.VISIBLE
            binding.basicInfoHeader.visibility = View.VISIBLE
        } else {
            binding.personalityTypeIcon.visibility = View.GONE
            binding.tvPersonalityTypeTitle.visibility = View.GONE
            binding.rvPersonalityType.visibility = View.GONE
        }

        //  Love Languages
        if (!user.loveLanguages.isNullOrEmpty()) {
            val singleItemAdapter = ProfilePropertyAdapter(user.loveLanguages)
            binding.rvLoveLanguages.adapter = singleItemAdapter
            binding.loveLanguagesIcon.visibility = View.VISIBLE
            binding.tvLoveLanguagesTitle.visibility = View.VISIBLE
            binding.rvLoveLanguages.visibility = View.VISIBLE
            binding.basicInfoHeader.visibility = View.VISIBLE
        } else {
            binding.loveLanguagesIcon.visibility = View.GONE
            binding.tvLoveLanguagesTitle.visibility = View.GONE
            binding.rvLoveLanguages.visibility = View.GONE
        }

        // Lifestyle
        binding.lifestyleHeader.visibility = View.GONE
        //  Drink
        if (!user.drink.isNullOrEmpty()) {
            // Same header rule as basic info: lifestyleHeader was reset to GONE above, and every
            // lifestyle section with data, from drink through sleeping habit, sets it VISIBLE.
            val singleItemAdapter = ProfilePropertyAdapter(listOf(user.drink))
            binding.rvDrink.adapter = singleItemAdapter
            binding.drinkIcon.visibility = View.VISIBLE
            binding.tvDrinkTitle.visibility = View.VISIBLE
            binding.rvDrink.visibility = View.VISIBLE
            binding.lifestyleHeader.visibility = View.VISIBLE
        } else {
            binding.drinkIcon.visibility = View.GONE
            binding.tvDrinkTitle.visibility = View.GONE
            binding.rvDrink.visibility = View.GONE
        }

        //  Smoke
        if (!user.smoke.isNullOrEmpty()) {
            val singleItemAdapter = ProfilePropertyAdapter(listOf(user.smoke))
            binding.rvSmoke.adapter = singleItemAdapter
            binding.smokeIcon.visibility = View.VISIBLE
            binding.tvSmokeTitle.visibility = View.VISIBLE
            binding.rvSmoke.visibility = View.VISIBLE
            binding.lifestyleHeader.visibility = View.VISIBLE
        } else {
            binding.smokeIcon.visibility = View.GONE
            binding.tvSmokeTitle.visibility = View.GONE
            binding.rvSmoke.visibility = View.GONE
        }

        // Favorite Pets
        if (!user.favoritePets.isNullOrEmpty()) {
            // favoritePets is already a list and is passed without wrapping.
            val singleItemAdapter = ProfilePropertyAdapter(user.favoritePets)
            binding.rvFavoritePets.adapter = singleItemAdapter
            binding.favoritePetsIcon.visibility = View.VISIBLE
            binding.tvFavoritePetsTitle.visibility = View.VISIBLE
            binding.rvFavoritePets.visibility = View.VISIBLE
            binding.lifestyleHeader.visibility = View.VISIBLE
        } else {
            binding.favoritePetsIcon.visibility = View.GONE
            binding.tvFavoritePetsTitle.visibility = View.GONE
            binding.rvFavoritePets.visibility = View.GONE
        }

        // Exercise
        if (!user.exercise.isNullOrEmpty()) {
            val singleItemAdapter = ProfilePropertyAdapter(listOf(user.exercise))
            binding.rvExercise.adapter = singleItemAdapter
            binding.exerciseIcon.visibility = View.VISIBLE
            binding.tvExerciseTitle.visibility = View.VISIBLE
            binding.rvExercise.visibility = View.VISIBLE
            binding.lifestyleHeader.visibility = View.VISIBLE
        } else {
            binding.exerciseIcon.visibility = View.GONE
            binding.tvExerciseTitle.visibility = View.GONE
            binding.rvExercise.visibility = View.GONE
        }

        // Dietary Preference
        if (!user.dietaryPreference.isNullOrEmpty()) {
            val singleItemAdapter = ProfilePropertyAdapter(listOf(user.dietaryPreference))
            binding.rvDietaryPreference.adapter = singleItemAdapter
            binding.dietaryPreferenceIcon.visibility = View.VISIBLE
            binding.tvDietaryPreferenceTitle.visibility = View.VISIBLE
            binding.rvDietaryPreference.visibility = View.VISIBLE
            binding.lifestyleHeader.visibility = View.VISIBLE
        } else {
            binding.dietaryPreferenceIcon.visibility = View.GONE
            binding.tvDietaryPreferenceTitle.visibility = View.GONE
            binding.rvDietaryPreference.visibility = View.GONE
        }

        // Sleeping Habit
        if (!user.sleepingHabit.isNullOrEmpty()) {
            val singleItemAdapter = ProfilePropertyAdapter(listOf(user.sleepingHabit))
            binding.rvSleepingHabit.adapter = singleItemAdapter
            binding.sleepingHabitIcon.visibility = View.VISIBLE
            binding.tvSleepingHabitTitle.visibility = View.VISIBLE
            binding.rvSleepingHabit.visibility = View.VISIBLE
            binding.lifestyleHeader.visibility = View.VISIBLE
        } else {
            binding.sleepingHabitIcon.visibility = View.GONE
            binding.tvSleepingHabitTitle.visibility = View.GONE
            binding.rvSleepingHabit.visibility = View.GONE
        }

        // Runs after btnSayHi was made VISIBLE, so the implementer starts from a visible button
        // and may change its look or visibility from hasSaidHi().
        this.updateHiStatus(binding, user.hasSaidHi())

        //  binding the scroller to our scrollview
        binding.scrollBar.attachVerticalScrollHelper(binding.svProfile)
        // update() follows the attach so the scrollbar is refreshed once for the content just
        // bound.
        binding.scrollBar.update()

        // Set scroll changed listener
        binding.svProfile.setOnScrollChangedListener(outerScrollChangedListener)

        // Click wiring comes last and captures this user, so the test-mode dialog opened later
        // shows the user bound here.
        setClickListeners(activity, binding, user, outerClickListener)
    }

    /**
     * The only abstract member: each implementer decides how the hi button reflects isSaidHi.
     * bindProfile calls it with user.hasSaidHi(), and because it is public it can also be called
     * alone when the state changes, without rebinding.
     */
    fun updateHiStatus(binding: FragmentFeedProfileBinding, isSaidHi: Boolean)

    /**
     * Sets spacing, layout managers and fixed-size flags for the profile's lists.
     * RecyclerView.addItemDecoration appends, so running this twice on the same binding adds the
     * spacing a second time; call it once per binding, before bindProfile.
     */
    fun setupRecyclerViews(context: Context, binding: FragmentFeedProfileBinding) {
        // Question-Answer list
        val questionAnswerItemDecoration: RecyclerView.ItemDecoration =
            CustomSpacesItemDecoration(
                0,
                PixelUtil.dpToPx(context, 8),
                0,
                0,
                PixelUtil.dpToPx(
                    context,
                    15
                )
            )
        // The 8 and 15 dp values are turned into pixels for this device through PixelUtil before
        // the decoration is built. The tags decoration below passes its numbers without any dp
        // conversion.
        binding.rvQuestionsAnswers.addItemDecoration(questionAnswerItemDecoration)
        // Tells RecyclerView that adapter content changes do not alter the list's own size, so it
        // can skip a full relayout when items change.
        binding.rvQuestionsAnswers.setHasFixedSize(true)
        // Keeps horizontal swipes inside the questions list while it can still scroll sideways,
        // instead of letting the enclosing scroll view take them.
        binding.rvQuestionsAnswers.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(view: RecyclerView, event: MotionEvent): Boolean {
                val action = event.action
                // Only the sign of the argument matters: positive asks whether the list can scroll
                // toward its end, negative toward its start.
                return if (view.canScrollHorizontally(2) || view.canScrollHorizontally(-2)) {
                    if (action == MotionEvent.ACTION_MOVE) {
                        // On a move the parent is asked not to intercept, so the swipe scrolls
                        // this list. Returning false leaves RecyclerView's normal touch handling
                        // in place.
                        view.parent.requestDisallowInterceptTouchEvent(true)
                    }
                    false
                } else {
                    if (action == MotionEvent.ACTION_MOVE) {
                        view.parent.requestDisallowInterceptTouchEvent(false)
                    }
                    // When neither direction can scroll, a move lets the parent intercept again
                    // and the listener removes itself, so it acts only until the first event on a
                    // list that cannot scroll sideways. Returning true claims that event for this
                    // listener, whose onTouchEvent is empty.
                    view.removeOnItemTouchListener(this)
                    true
                }
            }

            override fun onTouchEvent(view: RecyclerView, event: MotionEvent) {}
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })

        // Tags and property lists
        val tagsItemDecoration: RecyclerView.ItemDecoration =
            CustomSpacesItemDecoration(5, 0, 8, 5)
        // This one decoration object is shared by every tag and property list below.
        binding.rvTags.addItemDecoration(tagsItemDecoration)
        // ROW with WRAP places the items along a line and starts a new line when the width runs
        // out.
        binding.rvTags.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        binding.rvTags.setHasFixedSize(true)

        // Each list below repeats the same three steps as rvTags. A new property list needs its
        // own block here and a matching section in bindProfile.
        binding.rvIAmHereFor.addItemDecoration(tagsItemDecoration)
        binding.rvIAmHereFor.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        binding.rvIAmHereFor.setHasFixedSize(true)

        binding.rvBodyType.addItemDecoration(tagsItemDecoration)
        binding.rvBodyType.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        binding.rvBodyType.setHasFixedSize(true)

        binding.rvEthnicities.addItemDecoration(tagsItemDecoration)
        binding.rvEthnicities.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        binding.rvEthnicities.setHasFixedSize(true)

        binding.rvMaritalStatus.addItemDecoration(tagsItemDecoration)
        binding.rvMaritalStatus.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        binding.rvMaritalStatus.setHasFixedSize(true)

        binding.rvHaveChildren.addItemDecoration(tagsItemDecoration)
        binding.rvHaveChildren.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        binding.rvHaveChildren.setHasFixedSize(true)

        binding.rvWantChildren.addItemDecoration(tagsItemDecoration)
        binding.rvWantChildren.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        binding.rvWantChildren.setHasFixedSize(true)

        binding.rvInterestedIns.addItemDecoration(tagsItemDecoration)
        binding.rvInterestedIns.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        binding.rvInterestedIns.setHasFixedSize(true)

        binding.rvEducation.addItemDecoration(tagsItemDecoration)
        binding.rvEducation.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        binding.rvEducation.setHasFixedSize(true)

        binding.rvLanguages.addItemDecoration(tagsItemDecoration)
        binding.rvLanguages.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        binding.rvLanguages.setHasFixedSize(true)

        binding.rvZodiac.addItemDecoration(tagsItemDecoration)
        binding.rvZodiac.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        binding.rvZodiac.setHasFixedSize(true)

        binding.rvPersonalityType.addItemDecoration(tagsItemDecoration)
        binding.rvPersonalityType.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        binding.rvPersonalityType.setHasFixedSize(true)

        binding.rvLoveLanguages.addItemDecoration(tagsItemDecoration)
        binding.rvLoveLanguages.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        binding.rvLoveLanguages.setHasFixedSize(true)

        binding.rvDrink.addItemDecoration(tagsItemDecoration)
        binding.rvDrink.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        binding.rvDrink.setHasFixedSize(true)

        binding.rvSmoke.addItemDecoration(tagsItemDecoration)
        binding.rvSmoke.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        binding.rvSmoke.setHasFixedSize(true)

        binding.rvFavoritePets.addItemDecoration(tagsItemDecoration)
        binding.rvFavoritePets.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        binding.rvFavoritePets.setHasFixedSize(true)

        binding.rvExercise.addItemDecoration(tagsItemDecoration)
        binding.rvExercise.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        binding.rvExercise.setHasFixedSize(true)

        binding.rvDietaryPreference.addItemDecoration(tagsItemDecoration)
        binding.rvDietaryPreference.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        binding.rvDietaryPreference.setHasFixedSize(true)

        binding.rvSleepingHabit.addItemDecoration(tagsItemDecoration)
        binding.rvSleepingHabit.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        binding.rvSleepingHabit.setHasFixedSize(true)
    }

    /**
     * Advances one page and wraps from the last page to the first: with 3 items, current 2 goes to
     * (2+1)%3 = 0. The pager jumps without smooth scrolling, and the indicator is set to the same
     * index by hand.
     */
    private fun goToNextMedia(binding: FragmentFeedProfileBinding?) {
        // A null binding or a pager with no adapter makes this a no-op.
        if (binding?.vpMedias?.adapter == null) return
        val adapterSize: Int = binding.vpMedias.adapter!!.itemCount
        var currentItem: Int = binding.vpMedias.currentItem
        // An empty adapter also returns early, which keeps the remainder below from dividing by
        // zero.
        if (adapterSize <= 0) return
        currentItem += 1
        val targetItem = currentItem % adapterSize
        if (targetItem < 0 || targetItem >= adapterSize) {
            return
        }
        binding.vpMedias.setCurrentItem(targetItem, false)
        binding.mediaIndicator.setCurrentItem(targetItem)
    }

    private fun goToPreviousMedia(binding: FragmentFeedProfileBinding?) {
        if (binding?.vpMedias?.adapter == null) return
        val adapterSize: Int = binding.vpMedias.adapter!!.itemCount
        val currentItem: Int = binding.vpMedias.currentItem
        if (adapterSize <= 0) return
        // Adding adapterSize before the remainder keeps the left side non-negative, since Kotlin's
        // % keeps the sign of the dividend. With 3 items, current 0 gives (0+3-1)%3 = 2, the last
        // page, whereas (0-1)%3 would be -1.
        val targetItem = (currentItem + adapterSize - 1) % adapterSize
        if (targetItem < 0 || targetItem >= adapterSize) {
            return
        }
        binding.vpMedias.setCurrentItem(targetItem, false)
        binding.mediaIndicator.setCurrentItem(targetItem)
    }

    /**
     * Opens the test-mode dialog only when a signed-in user is cached in UserDataManager and has
     * test mode on; otherwise the click does nothing.
     */
    private fun showTestModeInfo(activity: FragmentActivity, user: FeedUser?) {
        if (user == null) return
        val currentUser = UserDataManager.getCachedUser()
        if (currentUser != null && currentUser.isTestModeEnabled) {
            TwineDialogHelper.showTestModeInfoDialog(activity, user)
        }
    }

    private fun setClickListeners(
        activity: FragmentActivity,
        binding: FragmentFeedProfileBinding?,
        user: FeedUser?,
        outerClickListener: DebouncedOnClickListener
    ) {
        // Handles only the previous, next and test-mode buttons, matched against the binding's
        // views by equality; any other view does nothing. binding is nullable, so with a null
        // binding no branch matches.
        val innerClickListener: DebouncedOnClickListener =
            object : DebouncedOnClickListener(300) {
                override fun onDebouncedClick(v: View) {
                    if (v == binding?.btnPreviousMedia) {
                        goToPreviousMedia(binding)
                    } else if (v == binding?.btnNextMedia) {
                        goToNextMedia(binding)
                    } else if (v == binding?.btnTestModeInfo) {
                        showTestModeInfo(activity, user)
                    }
                }
            }
        // Say hi and the profile's action menu go to the caller's listener because those actions
        // are handled outside this binder.
        binding?.btnSayHi?.setOnClickListener(outerClickListener)
        binding?.btnProfileAction?.setOnClickListener(outerClickListener)
        binding?.btnPreviousMedia?.setOnClickListener(innerClickListener)
        binding?.btnNextMedia?.setOnClickListener(innerClickListener)
        binding?.btnTestModeInfo?.setOnClickListener(innerClickListener)
    }

    /**
     * Shows the status dialog used by bindProfile with the given message and a button labelled
     * from tw_back.
     */
    private fun showStatusDialog(activity: Activity, manager: FragmentManager, text: String) {
        val dialog = FeedUserStatusDialogFragment.newInstance(
            text,
            activity.getString(R.string.tw_back)
        )
        // With isCancelable false, back presses and outside touches do not close it, so its
        // button, which finishes the activity, is the only way out.
        dialog.isCancelable = false
        dialog.setOnButtonClickListener { v -> finishActivity(activity, v) }
        // Tagged with the dialog class name. show() commits a fragment transaction, so this must
        // run while the fragment manager has not yet saved its state.
        dialog.show(
            manager,
            FeedUserStatusDialogFragment::class.java.name
        )
    }

    private fun finishActivity(activity: Activity, view: View) {
        // Any exception from finish() is caught and only printed, so a failure leaves the activity
        // open instead of crashing.
        try {
            activity.finish()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * banner is nullable in the binding, so the call does nothing when the binding is null or the
     * inflated layout has no banner view.
     */
    fun setBannerVisibility(binding: FragmentFeedProfileBinding?, visible: Boolean) {
        if (binding != null) {
            binding.banner?.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }
}
