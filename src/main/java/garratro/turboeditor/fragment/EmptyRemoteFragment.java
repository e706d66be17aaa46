/*
 * Fills the remote page while no server is connected, showing a centred text that asks the user to
 * pick an account.
 */
package garratro.turboeditor.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import garratro.turboeditor.R;

/**
 * The remote page before a connection: a hint to pick an account from the drawer.
 */
public class EmptyRemoteFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView hint = new TextView(getActivity());
        // Converts 32dp to pixels for this screen's density; for example, 64px at density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
                getResources().getDisplayMetrics());
        hint.setPadding(padding, padding, padding, padding);
        hint.setGravity(Gravity.CENTER);
        hint.setText(R.string.pick_an_account);
        return hint;
    }
}
