/*
 * Offers two ways to link a child account: creating one in RegisterChildAccountActivity or adding
 * an existing one in AddChildFromAccountActivity. When a later intent carrying a Child reaches
 * this existing instance, it forwards that child to FennecHomeActivity, opened on the
 * bottom_setting tab.
 */
package com.garrirex.messenger.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.BundleKt;

public class CreateChildAccountActivity extends ToolbarActivity implements View.OnClickListener {

    public static final String TAG = CreateChildAccountActivity.class.getSimpleName();

    private Button btnCreateChild;
    private Button btnAddChild;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_child_account);
        initToolbar(getResources().getString(R.string.title_add_child_account));

        btnCreateChild = findViewById(R.id.btn_create_child);
        btnCreateChild.setOnClickListener(this);

        btnAddChild = findViewById(R.id.btn_add_child);
        btnAddChild.setOnClickListener(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent with a Child extra does anything; others are ignored. This activity is
        // not finished after forwarding, so it stays on the back stack.
        if (intent.getExtras() != null) {

            if (intent.getExtras().containsKey(Child.TAG)) {
                Child child = intent.getExtras().getParcelable(Child.TAG);
                Bundle bundle = new Bundle();
                bundle.putParcelable(Child.TAG, child);
                bundle.putString("home_tab", "bottom_setting");
                Intent intent1 = new Intent(CreateChildAccountActivity.this, FennecHomeActivity.class);
                intent1.putExtras(bundle);
                startActivity(intent1);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // A new bundle for each click; the add-existing path sends it empty.
        Bundle bundle = new Bundle();

        switch (v.getId()) {

            case R.id.btn_create_child:
                // isNewMember, set to false through the BundleKt helper, is the only extra either
                // path sends.
                BundleKt.putIsNewMember(bundle, false);
                startActivity(new Intent().setClass(CreateChildAccountActivity.this, RegisterChildAccountActivity.class).putExtras(bundle));
                break;

            case R.id.btn_add_child:
                startActivity(new Intent().setClass(CreateChildAccountActivity.this, AddChildFromAccountActivity.class).putExtras(bundle));
                break;
        }
    }
}
