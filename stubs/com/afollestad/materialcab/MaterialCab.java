// Stand-in for the material-cab library, written for this project: a contextual bar, a Toolbar
// put in place of the activity's ViewStub (or the one already there), with a title, a menu and a
// close control.
package com.afollestad.materialcab;

import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

public class MaterialCab {

    public interface Callback {
        boolean onCabCreated(MaterialCab cab, Menu menu);

        boolean onCabItemClicked(MenuItem item);

        boolean onCabFinished(MaterialCab cab);
    }

    private final AppCompatActivity context;
    private final int attacherId;
    private Toolbar toolbar;
    private Callback callback;
    private boolean active;

    public MaterialCab(AppCompatActivity context, int attacherId) {
        this.context = context;
        this.attacherId = attacherId;
    }

    public MaterialCab start(Callback callback) {
        this.callback = callback;
        View attacher = context.findViewById(attacherId);
        if (attacher instanceof ViewStub) {
            ViewGroup parent = (ViewGroup) attacher.getParent();
            int index = parent.indexOfChild(attacher);
            toolbar = new Toolbar(context);
            toolbar.setId(attacherId);
            // a recreated screen has the ViewStub under this id again, which takes no bar's state
            toolbar.setSaveEnabled(false);
            // The bar's colour is fixed here, while material-cab takes its background colour from
            // theme attributes or its own setters.
            toolbar.setBackgroundColor(0xFF37474F);
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationIcon(android.R.drawable.ic_menu_close_clear_cancel);
            toolbar.setNavigationContentDescription(android.R.string.cancel);
            parent.removeViewAt(index);
            parent.addView(toolbar, index, attacher.getLayoutParams());
        } else {
            toolbar = (Toolbar) attacher;
        }
        toolbar.getMenu().clear();
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return MaterialCab.this.callback.onCabItemClicked(item);
            }
        });
        active = callback.onCabCreated(this, toolbar.getMenu());
        toolbar.setVisibility(active ? View.VISIBLE : View.GONE);
        return this;
    }

    public MaterialCab setTitle(String title) {
        toolbar.setTitle(title);
        return this;
    }

    public MaterialCab setMenu(int menuRes) {
        toolbar.getMenu().clear();
        toolbar.inflateMenu(menuRes);
        return this;
    }

    public boolean isActive() {
        return active;
    }

    public void finish() {
        active = false;
        toolbar.setVisibility(View.GONE);
        // The value returned by onCabFinished is ignored and the bar is always hidden, unlike
        // material-cab, where returning false keeps the bar open.
        callback.onCabFinished(this);
    }
}
