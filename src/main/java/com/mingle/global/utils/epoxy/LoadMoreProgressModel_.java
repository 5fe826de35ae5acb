/*
 * Adds optional listener callbacks and Epoxy's change-detection checks to LoadMoreProgressModel.
 * Epoxy calls handlePreBind, then binds the model, then calls handlePostBind. Between being added
 * and being bound, the model's state must stay the same, and the validation calls enforce this.
 * Equality and hashing look only at whether each listener is set and at the full-span flag, on top
 * of the parent's comparison. This lets Epoxy's diffing tell when a model changed.
 */
package com.mingle.global.utils.epoxy;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public class LoadMoreProgressModel_ extends LoadMoreProgressModel implements GeneratedModel<LoadMoreProgressModel.Holder>, LoadMoreProgressModelBuilder {
  /**
   * Each listener is optional, and every call site checks for null first.
   */
  private OnModelBoundListener<LoadMoreProgressModel_, LoadMoreProgressModel.Holder> boundListener;
  private OnModelUnboundListener<LoadMoreProgressModel_, LoadMoreProgressModel.Holder> unboundListener;
  private OnModelVisibilityStateChangedListener<LoadMoreProgressModel_, LoadMoreProgressModel.Holder> visibilityStateChangedListener;
  private OnModelVisibilityChangedListener<LoadMoreProgressModel_, LoadMoreProgressModel.Holder> visibilityChangedListener;

  public LoadMoreProgressModel_() {
    super();
  }

  @Override
  protected Holder createNewHolder(ViewParent parent) {
    return new Holder();
  }

  @Override
  public void handlePostBind(final LoadMoreProgressModel.Holder object, int position) {
    if (boundListener != null) {
      boundListener.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder epoxyHolder, LoadMoreProgressModel.Holder object,
      int position) {
    // Runs before binding and fails if the model was changed after it was added to a controller.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public LoadMoreProgressModel_ id(long id) {
    // Returns this subtype so that builder-style calls can be chained without a cast.
    super.id(id);
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, LoadMoreProgressModel.Holder object) {
    // The listener sees the visibility change before the parent model's own handling.
    if (visibilityChangedListener != null) {
      visibilityChangedListener.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, LoadMoreProgressModel.Holder object) {
    if (visibilityStateChangedListener != null) {
      visibilityStateChangedListener.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public void unbind(LoadMoreProgressModel.Holder object) {
    // Unbinding goes in the reverse order of binding: the parent unbinds first, then the listener
    // is told.
    super.unbind(object);
    if (unboundListener != null) {
      unboundListener.onModelUnbound(this, object);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof LoadMoreProgressModel_)) {
      return false;
    }
    // Listeners are compared only by whether they are present, not by identity. Two models with
    // different non-null bound listeners still count as equal.
    if (!super.equals(o)) {
      return false;
    }
    LoadMoreProgressModel_ that = (LoadMoreProgressModel_) o;
    if ((boundListener == null) != (that.boundListener == null)) {
      return false;
    }
    if ((unboundListener == null) != (that.unboundListener == null)) {
      return false;
    }
    if ((visibilityStateChangedListener == null) != (that.visibilityStateChangedListener == null)) {
      return false;
    }
    if ((visibilityChangedListener == null) != (that.visibilityChangedListener == null)) {
      return false;
    }
    if (getFullSpan() != that.getFullSpan()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Each listener adds 1 or 0, which keeps the hash in step with equals' presence-only
    // comparison.
    result = 31 * result + (boundListener != null ? 1 : 0);
    result = 31 * result + (unboundListener != null ? 1 : 0);
    result = 31 * result + (visibilityStateChangedListener != null ? 1 : 0);
    result = 31 * result + (visibilityChangedListener != null ? 1 : 0);
    result = 31 * result + (getFullSpan() ? 1 : 0);
    return result;
  }

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Registers the model with the controller and also records its state, which the later pre- and
    // post-bind checks compare against.
    addWithDebugValidation(controller);
  }

  @Override
  public String toString() {
    // The label "inStaggeredLayout" shows the value of getFullSpan.
    return "LoadMoreProgressModel_{"
        + "inStaggeredLayout=" + getFullSpan()
        + "}" + super.toString();
  }
}
