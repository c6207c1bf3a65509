/*
 * Adapts TextWatcher so the handler also receives the watched view. afterTextChanged(Editable)
 * forwards to the abstract two-argument method with the view given to the constructor, and the
 * other two callbacks do nothing.
 */
package com.rennetix.common.android.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * A TextWatcher that knows the view it watches, so one subclass can serve several views.
 */
public abstract class TextWatcherPlus implements TextWatcher {
   private final View view;

   public TextWatcherPlus(View view) {
      this.view = view;
   }

   public abstract void afterTextChanged(View view, Editable editable);

   @Override
   public void afterTextChanged(Editable editable) {
      afterTextChanged(view, editable);
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
   }
}
