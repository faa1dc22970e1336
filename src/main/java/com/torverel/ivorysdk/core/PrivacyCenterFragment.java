/*
 * Shows a full-screen dialog of privacy actions. show adds a new instance to the activity's
 * fragment manager, and onCreateDialog drops the title bar. onCreateView inflates the layout, and
 * onViewCreated sets the localized texts, the close button and the action buttons. onStart
 * stretches the window and paints it white. ShowButtonsForType adds four buttons, choosing the
 * third from consent state, and each opens a web view or consent screen through Ivory_Java or
 * PlatformHelper.
 */
package com.torverel.ivorysdk.core;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

public class PrivacyCenterFragment extends DialogFragment
{
    /**
     * Shorthand for a button with normal text size.
     */
    private void AddNewPrivacyButton(ViewGroup viewGroup, String text, int drawableResourceID, View.OnClickListener onClickListener)
    {
        AddNewPrivacyButton(viewGroup, text, drawableResourceID, onClickListener, false);
    }

    private void AddNewPrivacyButton(ViewGroup viewGroup, String text, int drawableResourceID, View.OnClickListener onClickListener, boolean smallText)
    {
        // Inflated with the parent for layout parameters but not attached; it is added at the end,
        // so buttons appear in call order.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_privacy_button, viewGroup, false);

        TextView textView = view.findViewById(R.id.text);
        ImageView imageView = view.findViewById(R.id.icon);

        textView.setText(text);
        // The 12sp size is used only by the do-not-sell button.
        if(smallText)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        imageView.setImageResource(drawableResourceID);
        // The label doubles as the icon's content description, so screen readers announce the
        // button.
        imageView.setContentDescription(text);
        view.setOnClickListener(onClickListener);

        viewGroup.addView(view);
    }

    /**
     * Buttons are added in a fixed order: terms, privacy policy, one consent button, privacy
     * requests.
     */
    private void ShowButtonsForType(Ivory_Java.ConsentUIType consentUIType, LinearLayout layoutButtons)
    {
        // Terms
        AddNewPrivacyButton(layoutButtons,
                Ivory_Java.Instance.Localizations.GetLocalizedText("privacy_center_tos"),
                R.drawable.ic_terms,
                v -> onTermsClicked());

        // Privacy
        AddNewPrivacyButton(layoutButtons,
                Ivory_Java.Instance.Localizations.GetLocalizedText("privacy_center_pp"),
                R.drawable.ic_privacy_policy,
                v -> onPrivacyClicked());

        // Do Not Sell / Privacy Prefs
        if(Ivory_Java.Instance.Consents.IsReady() && consentUIType != Ivory_Java.ConsentUIType.CPRA)
        {
            // Privacy preferences appears only when consents are ready and the UI type is not
            // CPRA; otherwise, including every CPRA case, the do-not-sell button takes its place.
            // The choice is made once, when the view is built.
            AddNewPrivacyButton(layoutButtons,
                    Ivory_Java.Instance.Localizations.GetLocalizedText("privacy_center_privacy_preferences"),
                    R.drawable.ic_privacy_prefs,
                    v -> onPrivacyPreferencesClicked());
        } else
        {
            AddNewPrivacyButton(layoutButtons,
                    Ivory_Java.Instance.Localizations.GetLocalizedText("privacy_center_do_not_sell"),
                    R.drawable.ic_do_not_sell,
                    v -> onDoNotSellClicked(),
                    true);
        }

        // Privacy Requests
        AddNewPrivacyButton(layoutButtons,
                Ivory_Java.Instance.Localizations.GetLocalizedText("privacy_center_privacy_requests"),
                R.drawable.ic_requests,
                v -> onPrivacyRequestsClicked());
    }

    private void onDoNotSellClicked()
    {
        // Readiness is checked again on tap because it may have changed since the button was
        // chosen. When consents are not ready, an error toast shows and initialization is
        // requested, and a later tap checks again.
        if(Ivory_Java.Instance.Consents.IsReady())
            Ivory_Java.Instance.Consents.ShowDetailedConsentUI();
        else
        {
            Toast.makeText(getContext(), Ivory_Java.Instance.Localizations.GetLocalizedText("privacy_center_error"), Toast.LENGTH_LONG).show();
            Ivory_Java.Instance.Consents.Initialize();
        }
    }

    private void onPrivacyClicked()
    {
        Ivory_Java.ConsentHelper.ShowPrivacyPolicyWebView();
    }

    private void onPrivacyPreferencesClicked()
    {
        Ivory_Java.Instance.Consents.ShowDetailedConsentUI();
    }

    private void onPrivacyRequestsClicked()
    {
        Ivory_Java.ConsentHelper.ShowDSARWebView();
    }

    private void onTermsClicked()
    {
        // The terms URL is itself a localized text, so each language can point to its own page.
        PlatformHelper.Instance.OpenWebView(Ivory_Java.Instance.Localizations.GetLocalizedText("tos_url"));
    }

    /**
     * Commits with state loss allowed so showing does not throw after onSaveInstanceState. The
     * transaction is not on the back stack, so commit gives no id to test.
     */
    public static boolean show(@NonNull final FragmentActivity fragmentActivity)
    {
        PrivacyCenterFragment privacyCenterFragment = new PrivacyCenterFragment();
        FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(privacyCenterFragment, "IvoryPrivacyCenterFragment").commitAllowingStateLoss();
        return true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if(dialog.getWindow() != null)
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.privacycenterfragment, container, false);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        Dialog dialog = getDialog();
        if(dialog != null)
        {
            // Set in onStart because super.onStart shows the dialog, so the full-screen size
            // applies to the shown window.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        TextView textTitle = view.findViewById(R.id.textTitle);
        // The close button dismisses with state loss allowed, matching show's commit, so closing
        // after onSaveInstanceState does not throw.
        ImageButton buttonClose = view.findViewById(R.id.buttonClose);
        TextView textSubtitle = view.findViewById(R.id.textSubtitle);
        LinearLayout layoutButtons = view.findViewById(R.id.layoutButtons);

        String title = Ivory_Java.Instance.Localizations.GetLocalizedText("privacy_center_title");
        String subtitle = Ivory_Java.Instance.Localizations.GetLocalizedText("privacy_center_subtitle");

        // Set title
        textTitle.setText(title);

        // Set subtitle
        textSubtitle.setText(subtitle);

        // Setup close button
        buttonClose.setOnClickListener(v -> dismissAllowingStateLoss());

        // Show buttons
        ShowButtonsForType(Ivory_Java.Instance.Consents.GetConsentUIType(), layoutButtons);
    }
}
