package tw.com.evsalin.balloonbopomo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A question or a message in a dialog, from the arguments ToolType, Title, Desc and ErrorCode (shown
 * when not empty). The exit question (type 100) answers Yes (1) or No (0); the others have one OK
 * (1). However it closes, back included (0), the listener hears of it once.
 */
public class ConfirmDialog extends DialogFragment {
    static final int TYPE_EXIT = 100;

    public interface ConfirmDialogListener {
        public void onFinishConfirmDialog(int type, int result);
    }

    ConfirmDialogListener mListener;
    boolean mFinished = false;

    public void setListener(ConfirmDialogListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String desc = args.getString("Desc");
        String errorCode = args.getString("ErrorCode");
        if(errorCode != null && errorCode.length() > 0) {
            desc = desc + "\n" + getString(R.string.error_code, errorCode);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("Title"))
                .setMessage(desc);
        if(args.getInt("ToolType") == TYPE_EXIT) {
            builder.setPositiveButton(R.string.yes, answer(1));
            builder.setNegativeButton(R.string.no, answer(0));
        }
        else {
            builder.setPositiveButton(R.string.ok, answer(1));
        }
        return builder.create();
    }

    private DialogInterface.OnClickListener answer(final int result) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish(result);
            }
        };
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        finish(0);
    }

    private void finish(int result) {
        if(!mFinished) {
            mFinished = true;
            if(mListener != null) {
                mListener.onFinishConfirmDialog(getArguments().getInt("ToolType"), result);
            }
        }
    }
}
