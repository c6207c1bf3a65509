package com.rennetix.common.android;

public final class R {
   public static final class attr {
      public static final int minTime = 0x7f010000;
      public static final int shrinkToFit = 0x7f010001;
      public static final int shrinkToSingleLine = 0x7f010002;
      public static final int breakManually = 0x7f010003;
      public static final int widthPercents = 0x7f010004;
      public static final int singleLineEllipsis = 0x7f010016;
   }
   public static final class style {
      public static final int PositionableDialog = 0x7f070000;
   }
   public static final class layout {
      public static final int main = 0x7f030016;
   }
   public static final class string {
      public static final int app_name = 0x7f060000;
      public static final int crash_toast;
      public static final int crash_dialog_text;
      public static final int crash_dialog_comment_prompt;

      static {
         crash_toast = 0x7f060001;
         crash_dialog_text = 0x7f060002;
         crash_dialog_comment_prompt = 0x7f060003;
      }
   }
   public static final class styleable {
      public static final int[] SplashScreen = { 0x7f010000 };
      public static final int SplashScreen_minTime = 0;
      public static final int[] LATextView = { 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010016 };
      public static final int LATextView_shrinkToFit = 0;
      public static final int LATextView_shrinkToSingleLine = 1;
      public static final int LATextView_breakManually = 2;
      public static final int LATextView_singleLineEllipsis = 3;
      public static final int[] PercentageSpacedLayout = { 0x7f010004};
      public static final int PercentageSpacedLayout_widthPercents = 0;
   }
}
