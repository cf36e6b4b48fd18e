// Stand-in for com.stepstone.apprating.listener.RatingDialogListener (the app-rating library is not
// served here). AdmobApplication.Rate_App_showDialog reports the user's answer through it.
package com.stepstone.apprating.listener;

public interface RatingDialogListener {

    void onPositiveButtonClicked(int rate, String comment);

    void onNegativeButtonClicked();

    void onNeutralButtonClicked();
}
