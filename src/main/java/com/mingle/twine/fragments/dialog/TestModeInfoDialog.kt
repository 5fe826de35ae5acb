/*
 * A full-screen debug dialog that shows a feed user's identifiers and test-mode details as plain
 * text lines. Callers assign feedUser before the view is created, because onViewCreated reads it
 * once to fill the text. onCreate sets a no-title full-screen style, and onStart stretches the
 * window to match its parent.
 */
package com.mingle.twine.fragments.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.mingle.DutchCupid.R
import com.mingle.twine.databinding.DialogTestModeBinding
import com.mingle.twine.models.FeedUser

class TestModeInfoDialog : BaseDialogFragment() {
    private lateinit var binding: DialogTestModeBinding

    var feedUser: FeedUser? = null

    /**
     * Builds one "label: value" line per pair, each ending in a newline; a null value is rendered
     * by the string template as the text "null", so Pair("ID", null) gives "ID: null\n".
     */
    private fun buildInfoText(vararg infos: Pair<String, String?>): String {
        val sb = StringBuilder()
        infos.forEach { sb.append("${it.first}: ${it.second}" + "\n") }
        return sb.toString()
    }

    /**
     * A null feedUser or a null testModeInfo makes every field null, so the dialog still shows all
     * twelve labels, each with "null" as its value.
     */
    private fun populateInfo(feedUser: FeedUser?) {
        val info = buildInfoText(
            Pair("ID", feedUser?.id?.toString()),
            Pair("Inbox user ID", feedUser?.inboxUserId?.toString()),
            Pair("AB test group", feedUser?.testModeInfo?.abTestGroup),
            Pair("Net source (channel)", feedUser?.testModeInfo?.netSource),
            Pair("Register at", feedUser?.testModeInfo?.registeredAt),
            Pair("Platform", feedUser?.testModeInfo?.platform),
            Pair("Email/phone number", feedUser?.testModeInfo?.email),
            Pair("PA", feedUser?.testModeInfo?.powerAccountActiveUntil),
            Pair("Coins left", feedUser?.testModeInfo?.coins?.toString()),
            Pair("Location", feedUser?.testModeInfo?.location),
            Pair("Verified", feedUser?.testModeInfo?.isVerified?.toString()),
            Pair("Meet page score", feedUser?.testModeInfo?.meetPageScore?.toString())
        )
        binding.tvInfo.text = info
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogTestModeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate so the style is in place before the dialog is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_FullScreen)
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart because the window exists and has been shown by then, so the full-screen
        // size actually applies.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnClose.setOnClickListener { dismiss() }
        populateInfo(feedUser)
    }
}
