/*
 * Holds three values for one list row (title text, arrow visibility and the row's click listener)
 * and writes them onto the row's binding when Epoxy binds it. Each setter calls onMutation before
 * it changes a field. The pre- and post-bind hooks check that nothing changed after the model was
 * added to a controller, so every value must be set before addTo. Because only the listener's
 * presence enters equals and hashCode, a row rebuilt with a fresh lambda diffs as unchanged.
 */
package com.mingle.twine;

import android.view.View;
import android.view.ViewParent;

import androidx.databinding.ViewDataBinding;

import com.airbnb.epoxy.DataBindingEpoxyModel;
import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.mingle.DutchCupid.R;
import com.mingle.twine.databinding.ViewReportUserListItemBinding;

/**
 * Epoxy model of the data-binding layout view_report_user_list_item: a title, an arrow shown or
 * hidden, and a click listener on the whole row. Equality counts whether the listener is set,
 * never which instance it is.
 */
public class ViewReportUserListItemBindingModel_ extends DataBindingEpoxyModel implements GeneratedModel<DataBindingEpoxyModel.DataBindingHolder> {
  private String title;
  private boolean showArrow;
  private View.OnClickListener onClickListener;

  public ViewReportUserListItemBindingModel_() {
    super();
  }

  @Override
  protected int getDefaultLayout() {
    return R.layout.view_report_user_list_item;
  }

  @Override
  public void handlePostBind(final DataBindingEpoxyModel.DataBindingHolder object, int position) {
    // Runs after setDataBindingVariables and compares against the state recorded in addTo, so a
    // setter called during binding is reported here.
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder epoxyHolder, DataBindingEpoxyModel.DataBindingHolder object,
      int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  public ViewReportUserListItemBindingModel_ title(String title) {
    // Calling onMutation first lets Epoxy reject a change to a model that is already added, before
    // the field is touched.
    onMutation();
    this.title = title;
    return this;
  }

  public String title() {
    return title;
  }

  public ViewReportUserListItemBindingModel_ showArrow(boolean showArrow) {
    onMutation();
    this.showArrow = showArrow;
    return this;
  }

  public boolean showArrow() {
    return showArrow;
  }

  public ViewReportUserListItemBindingModel_ onClickListener(View.OnClickListener onClickListener) {
    onMutation();
    this.onClickListener = onClickListener;
    return this;
  }

  public View.OnClickListener onClickListener() {
    return onClickListener;
  }

  @Override
  public ViewReportUserListItemBindingModel_ id(CharSequence id) {
    // Returns the generated type so chained calls keep access to its setters.
    super.id(id);
    return this;
  }

  /**
   * The layout's bindings are view bindings without variables, so the values are set on its views
   * here, as the layout's binding expressions would.
   */
  @Override
  protected void setDataBindingVariables(ViewDataBinding binding) {
    ViewReportUserListItemBinding itemBinding = (ViewReportUserListItemBinding) binding;
    itemBinding.tvTitle.setText(title);
    // GONE rather than INVISIBLE, so the arrow also gives up its space in the row.
    itemBinding.ivArrow.setVisibility(showArrow ? View.VISIBLE : View.GONE);
    // A null listener replaces any listener left on a recycled view by an earlier model.
    itemBinding.getRoot().setOnClickListener(onClickListener);
  }

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Called after super.addTo so the model's state is recorded for the bind-time checks.
    addWithDebugValidation(controller);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof ViewReportUserListItemBindingModel_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    ViewReportUserListItemBindingModel_ that = (ViewReportUserListItemBindingModel_) o;
    // A null-aware comparison: two null titles count as equal.
    if (title != null ? !title.equals(that.title) : that.title != null) {
      return false;
    }
    if (showArrow != that.showArrow) {
      return false;
    }
    if ((onClickListener == null) != (that.onClickListener == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (title != null ? title.hashCode() : 0);
    result = 31 * result + (showArrow ? 1 : 0);
    // Matches equals by adding only 1 or 0 for presence, so models that are equal always share a
    // hash.
    result = 31 * result + (onClickListener != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Prints the listener instance itself, even though equality ignores which instance it is.
    return "ViewReportUserListItemBindingModel_{"
        + "title=" + title
        + ", showArrow=" + showArrow
        + ", onClickListener=" + onClickListener
        + "}" + super.toString();
  }
}
