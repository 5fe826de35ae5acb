/*
 * A full-screen celebration dialog that plays a confetti effect from five emitter views after a
 * purchase succeeds. onViewCreated posts a 200 ms delayed start on the main looper, and that start
 * builds five particle systems totalling 95+95+105+95+100 = 490 particles. Each system is kept in
 * a field so onDismiss can cancel it. Dismissing from a power-account screen whose tracking name
 * is "inbox_msg" also opens the fans screen, and a restored instance is handed back to the dialog
 * queue in onCreate.
 */
package com.mingle.twine.fragments.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import com.mingle.DutchCupid.R
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.feedusers.MyFansActivity
import com.mingle.twine.activities.poweraccount.PowerAccountActivity
import com.mingle.twine.databinding.LayoutSuccessfullyPurchasePaDialogBinding
import com.mingle.twine.utils.DialogQueueManager
import com.plattysoft.leonids.ParticleSystem

class SuccessfullyPurchasePADialog : BaseDialogFragment() {
    /**
     * Created in onViewCreated on the main looper, so the delayed particle start runs on the UI
     * thread.
     */
    private var handler: Handler? = null

    private lateinit var binding: LayoutSuccessfullyPurchasePaDialogBinding

    /**
     * These stay null until the delayed start runs, or if no activity is attached; onDismiss
     * cancels only the ones that exist.
     */
    private var firstParticles: ParticleSystem? = null
    private var secondParticles: ParticleSystem? = null
    private var thirdParticles: ParticleSystem? = null
    private var fourthParticles: ParticleSystem? = null
    private var fifthParticles: ParticleSystem? = null

    /**
     * Any exception thrown while building the effects is printed and swallowed, so a confetti
     * failure never takes down the dialog.
     */
    private val startParticlesAction: () -> Unit = {
        try {
            startParticleEffects()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun createParticles(
        emitView: View,
        parent: ViewGroup,
        number: Int,
        drawawble: Int
    ): ParticleSystem? {
        val hostActivity = activity
        if (hostActivity != null) {
            // Per the leonids API, number is the maximum particle count and 8,000 ms is each
            // particle's lifetime, and particles are drawn inside parent.
            val particleSystem = ParticleSystem(hostActivity, number, drawawble, 8_000L, parent)
                .setSpeedModuleAndAngleRange(0f, 0.1f, 0, 0)
                .setRotationSpeed(144f)
                .setScaleRange(0.1f, 0.25f)
                .setAcceleration(1.7e-5f, 90)
            // Emits all number particles in a single burst from emitView instead of streaming
            // them.
            particleSystem.oneShot(emitView, number, AccelerateInterpolator(0.5f))

            return particleSystem
        }
        return null
    }

    private fun startParticleEffects() {
        // createParticles also checks for an activity, but this outer check skips all five calls
        // at once when the fragment is detached.
        if (activity != null) {
            firstParticles = createParticles(
                binding.firstEmitter, binding.particleContainer, 95,
                R.drawable.tw_pa_confetti_3
            )
            secondParticles = createParticles(
                binding.secondEmitter, binding.particleContainer, 95,
                R.drawable.tw_pa_confetti_1
            )
            thirdParticles = createParticles(
                binding.thirdEmitter, binding.particleContainer, 105,
                R.drawable.tw_pa_confetti_4
            )
            fourthParticles = createParticles(
                binding.fourthEmitter, binding.particleContainer, 95,
                R.drawable.tw_pa_confetti_2
            )
            fifthParticles = createParticles(
                binding.fifthEmitter, binding.particleContainer, 100,
                R.drawable.tw_pa_confetti_5
            )
        }
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        binding = LayoutSuccessfullyPurchasePaDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A non-null state means the fragment was recreated, so it is enqueued again with the
        // dialog queue manager.
        if (savedInstanceState != null) {
            DialogQueueManager.getInstance()
                .enqueue(this, false)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Only the activity-backed dialog is explicitly made cancelable by back press and outside
        // touch.
        if (activity != null) {
            return Dialog(
                activity!!,
                R.style.FullscreenDialogFragmentStyle
            ).also {
                it.setCancelable(true)
                it.setCanceledOnTouchOutside(true)
            }
        }
        return Dialog(
            TwineApplication.getApp(),
            R.style.FullscreenDialogFragmentStyle
        )
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val context = activity
        // The follow-up navigation happens only when the host is a PowerAccountActivity that was
        // opened from the "inbox_msg" screen.
        if (context is PowerAccountActivity) {
            if ("inbox_msg" == context.trackingScreenName) {
                startActivity(MyFansActivity.createIntent(context, "inbox_msg"))
            }
        }

        // Safe calls skip any system that was never created, for example when dismissal happens
        // within the 200 ms delay.
        firstParticles?.cancel()
        secondParticles?.cancel()
        thirdParticles?.cancel()
        fifthParticles?.cancel()
        fourthParticles?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.btnClose.setOnClickListener {
            dismiss()
        }

        handler = Handler(Looper.getMainLooper())
        // The 200 ms delay gives the emitter views time to be laid out before particles are
        // launched from them.
        handler!!.postDelayed({ startParticlesAction() }, 200)
    }
}
