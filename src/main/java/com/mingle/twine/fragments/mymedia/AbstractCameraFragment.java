/*
 * Abstract camera fragment declaring three controls: pause recording, stop recording, and take a
 * photo.
 */
package com.mingle.twine.fragments.mymedia;

import com.mingle.twine.fragments.BaseFragment;

public abstract class AbstractCameraFragment extends BaseFragment {

  public abstract void pauseRecording();

  public abstract void stopRecording(boolean showAction);

  public abstract void capturePhoto();

}
