/*
 * Field validators that return true when an EditText passes. On failure they set an error message
 * from string resources on the field and return false. The empty check always runs first, so a
 * blank field shows the required message rather than a format error. Strings come from
 * App.getContext().
 */
package com.garvavia.yoursale.layers;

import android.util.Patterns;
import android.widget.EditText;

import com.garvavia.yoursale.App;
import com.garvavia.yoursale.R;

public class ValidationLayer {

    public static boolean validateEmpty(EditText editText)
    {
        if (editText.getText().toString().isEmpty())
        {
            editText.setError(App.getContext().getString(R.string.required));
            return false;
        }
        return true;
    }



    public static boolean validateEmail(EditText editText)
    {
        if (editText.getText().toString().isEmpty())
        {
            editText.setError(App.getContext().getString(R.string.required));
            return false;

        }

        else if (!Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString()).matches())
        {
            editText.setError(App.getContext().getString(R.string.error_mail));

            return false;

        }
        return true;
    }

    public static boolean validateWebSite(EditText editText)
    {
        if (editText.getText().toString().isEmpty())
        {
            editText.setError(App.getContext().getString(R.string.required));
            return false;

        }

        else if (!Patterns.WEB_URL.matcher(editText.getText().toString()).matches())
        {
            editText.setError(App.getContext().getString(R.string.error_web));

            return false;

        }
        return true;
    }

    public static boolean validatephone(EditText editText)
    {
        if (editText.getText().toString().isEmpty()) {
            editText.setError(App.getContext().getString(R.string.required));
            return false;

        } else if (!Patterns.PHONE.matcher(editText.getText().toString()).matches()) {
            editText.setError(App.getContext().getString(R.string.error_phone));

            return false;

        }
        return true;
    }

    public static boolean validateLength(EditText editText)
    {
        if (editText.getText().toString().isEmpty())
        {
            editText.setError(App.getContext().getString(R.string.required));
            return false;

        }
        else if (editText.getText().toString().length() <7)
        {
            editText.setError(App.getContext().getString(R.string.error_short));
            return false;

        }
        return true;
    }
    /**
     * Only the first field is checked for emptiness and marked with errors. A blank second field
     * against a non-blank first one fails as a mismatch.
     */
    public static boolean validateMatch(EditText editText ,EditText editTextMatch){

        if (editText.getText().toString().isEmpty())
        {
            editText.setError(App.getContext().getString(R.string.required));
            return false;
        }
        else if (!editText.getText().toString().equals(editTextMatch.getText().toString()))
        {

            editText.setError(App.getContext().getString(R.string.error_dismach));
            return false;
        }
        return true;
    }

}
