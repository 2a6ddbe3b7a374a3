/*
 * Holds a dialog's texts and listener, which create sets. Each call to show builds and shows a
 * fresh AlertDialog on the activity's UI thread, so show may be called from any thread.
 */
package proj.unions.general;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A two-button dialog: the first button calls onNegative, the second onPositive; the second is
 * left out when its text is "".
 */
public class SCDialog
{
    private Activity mActivity;
    private String mTitle;
    private String mMessage;
    private String mFirstButton;
    private String mSecondButton;
    private OnMyClickedListener mListener;

    public static SCDialog create(Activity activity, String title, String message, String firstButton, String secondButton, OnMyClickedListener listener)
    {
        SCDialog dialog = new SCDialog();
        dialog.mActivity = activity;
        dialog.mTitle = title;
        dialog.mMessage = message;
        dialog.mFirstButton = firstButton;
        dialog.mSecondButton = secondButton;
        dialog.mListener = listener;
        return dialog;
    }

    public void show()
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Not cancelable, so back does not close it; the user must pick a button, which
                // closes the dialog and calls the listener.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                        .setTitle(mTitle)
                        .setMessage(mMessage)
                        .setCancelable(false)
                        .setNegativeButton(mFirstButton, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The listener gets null data from both buttons, and it must not
                                // be null when a button is pressed.
                                mListener.onNegative(null);
                            }
                        });
                // With null or "" as the second text there is only one button; showErrorDialog,
                // for example, passes "", so its dialog can only end the game.
                if (mSecondButton != null && !mSecondButton.equals(""))
                {
                    builder.setPositiveButton(mSecondButton, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            mListener.onPositive(null);
                        }
                    });
                }
                builder.show();
            }
        });
    }
}
