/*
 * Builds a dark, non-cancelable progress dialog around an inflated layout holding two numbered
 * bars and two text views. The first bar shows overall progress out of 100 through setProgress.
 * The second bar stays hidden until setMaxFiles gets a count above one, and newFileTransferring
 * advances it and the info text. build must run before end, since end dismisses the dialog that
 * build stored.
 */
package garratro.turboeditor.dialogfragment;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.daimajia.numberprogressbar.NumberProgressBar;

import garratro.turboeditor.R;

public class SuperProgressDialog extends MaterialDialog.Builder {

    private final NumberProgressBar progressBar;
    private final NumberProgressBar secondProgressBar;
    private final TextView text;
    private final TextView info;
    private final int max;

    private int progress;
    private int maxFiles;
    private int transferredFiles;
    private MaterialDialog dialog;

    public SuperProgressDialog(@NonNull Activity context, String title, boolean canBeStopped) {
        super(context);
        theme(Theme.DARK);
        cancelable(false);
        View view = context.getLayoutInflater().inflate(R.layout.progress_layout, null);
        progressBar = (NumberProgressBar) view.findViewById(android.R.id.progress);
        max = 100;
        progressBar.setMax(max);
        secondProgressBar = (NumberProgressBar) view.findViewById(android.R.id.secondaryProgress);
        secondProgressBar.setVisibility(View.GONE);
        secondProgressBar.setMax(100);
        text = (TextView) view.findViewById(android.R.id.text1);
        info = (TextView) view.findViewById(android.R.id.text2);
        info.setVisibility(View.GONE);
        setContent(title);
        customView(view, true);
        // Starts at -1 so the first newFileTransferring call counts up to zero: with maxFiles 4,
        // successive calls show 0, 25, 50 and 75 percent.
        transferredFiles = -1;
    }

    @Override
    public MaterialDialog build() {
        // Stored so that end dismisses the same instance this builder produced.
        dialog = super.build();
        return dialog;
    }

    public void end() {
        dialog.dismiss();
        progressBar.setVisibility(View.GONE);
        secondProgressBar.setVisibility(View.GONE);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        this.progress = progress;
    }

    public int getMax() {
        return max;
    }

    public int getMaxFiles() {
        return maxFiles;
    }

    public void setMaxFiles(int maxFiles) {
        this.maxFiles = maxFiles;
        // A single file needs no per-file bar, so the second bar appears only when more than one
        // file is expected.
        if (maxFiles > 1) {
            secondProgressBar.setVisibility(View.VISIBLE);
            secondProgressBar.setProgress(0);
        }
    }

    public void newFileTransferring() {
        transferredFiles++;
        // Float division before scaling keeps fractions: 1 of 3 files gives 33 rather than the 0
        // of integer division. If maxFiles is still zero, the float division yields infinity or
        // NaN instead of throwing.
        secondProgressBar.setProgress((int) (((float) transferredFiles / maxFiles) * 100.0f));
        info.setText("transfered " + transferredFiles + " max " + maxFiles);
    }

    public String getContent() {
        return text.getText().toString();
    }

    public void setContent(String content) {
        text.setText(content);
    }
}
