/*
 * Builds and shows one of two about dialogs. Each inflates the same info layout, puts a string
 * resource into its text view after parsing it as HTML, makes the links in it respond to taps, and
 * shows a dark material dialog with its own icon, title and an OK button. The two methods differ
 * only in the resources used and in their button callbacks.
 */
package garratro.turboeditor.dialogfragment;

import android.app.Activity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import garratro.turboeditor.R;

public class AboutDialog {
    private final static String VERSION_UNAVAILABLE = "N/A";

    // On Clients
    public static void showTurboClient(Activity activity) {
        // The layout is inflated with no parent because the dialog hosts the view itself.
        View view = activity.getLayoutInflater().inflate(R.layout.layout_info, null);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        // Html.fromHtml turns the resource's markup into styled text. The LinkMovementMethod set
        // next is what lets links in that text open when tapped; without it they show but do
        // nothing.
        textView.setText(Html.fromHtml(activity.getString(R.string.about_message_turbo_client)));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Passing true to customView wraps the info view in a scroll view, so long text stays
        // reachable.
        new MaterialDialog.Builder(activity)
                .iconRes(R.mipmap.ic_launcher)
                .title(R.string.nome_app)
                .customView(view, true)
                .positiveText(android.R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    // Both overrides only call the base behaviour and add no action of their own.
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                    }
                })
                .theme(Theme.DARK)
                .build()
                .show();

    }

    // On Turbo Editor
    public static void showTurboEditor(Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.layout_info, null);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setText(Html.fromHtml(activity.getString(R.string.about_message)));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        new MaterialDialog.Builder(activity)
                .iconRes(R.mipmap.ic_launcher_turbo_editor)
                .title(R.string.nome_app_turbo_editor)
                .customView(view, true)
                .positiveText(android.R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    // These overrides leave the bodies empty, so the buttons trigger nothing
                    // beyond the dialog's own handling.
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                    }
                })
                .theme(Theme.DARK)
                .build()
                .show();

    }
}
