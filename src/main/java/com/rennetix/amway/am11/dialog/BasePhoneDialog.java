package com.rennetix.amway.am11.dialog;

import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.amway.am11.model.Model;
import com.rennetix.common.android.widget.PositionableDialogFragment;

/**
 * Base for phone dialogs that can run in "potential" customer mode.
 */
public abstract class BasePhoneDialog extends PositionableDialogFragment {
  /** True if this dialog is showing for a potential customer. */
  protected boolean isPotential = false;
  /**
   * Set the dialog to start in the "potential" mode.
   */
  public void setUserData(boolean isPotential, Object userData) {
    this.isPotential = isPotential;
  }
  /**
   * @return True if the dialog is operating in "potential" mode.
   */
  public boolean isPotential() {
    return isPotential;
  }
  public void setPotential(boolean isPotential) {
    this.isPotential = isPotential;
  }
  @Override
  public void onResume() {
    super.onResume();
    // On every resume, this dialog is offered to the modeler as the current phone dialog when none
    // is set.
    Controller.getModeler().setCurrentPhoneDialog(this);
  }
  /**
   * Subclasses receive their model through this method.
   */
  public abstract void setModel(Model mdl);
}
