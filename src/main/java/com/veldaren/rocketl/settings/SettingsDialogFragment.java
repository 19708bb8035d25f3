/*
 * Builds a confirm-or-cancel AlertDialog for one setting named in the "pref_settings" argument.
 * initDialog splits that argument at ": ", matches the part before it against setting keys, and
 * reads the matching state from the SettingsItemPresenter: an enabled flag or the current search
 * engine. buildAlertDialog then uses that state to choose the title, message and positive-button
 * label. Positive clicks go to a DialogButtonClickListener, or to a
 * ConfirmationButtonClickListener for the confirmation key, and Cancel only dismisses. When no key
 * matches, the base DialogFragment dialog is returned.
 */
package com.veldaren.rocketl.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import com.zaldario.sms.R;

public class SettingsDialogFragment extends DialogFragment {

  /**
   * Stays null unless initDialog matches a key, and a null or empty value makes onCreateDialog
   * fall back to the base dialog.
   */
  private String setting = null;
  private boolean isSettingEnabled = false;
  /**
   * Works as a mode switch: when it is non-empty, the dialog uses the "Yes" button and the
   * search-engine or weather wording instead of the enable or disable wording.
   */
  private String enabledSearchEngine;

  private DialogButtonClickListener dialogButtonClickListener;
  private ConfirmationButtonClickListener confirmationButtonClickListener;

  /**
   * The framework needs a public no-argument constructor to recreate the fragment, so arguments go
   * through newInstance.
   */
  public SettingsDialogFragment() {
  }

  public static SettingsDialogFragment newInstance(String setting) {
    SettingsDialogFragment settingsDialogFragment = new SettingsDialogFragment();
    Bundle args = new Bundle();
    args.putString("pref_settings", setting);
    settingsDialogFragment.setArguments(args);
    return settingsDialogFragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Runs on each dialog creation, so presenter state is read fresh each time, including after
    // the fragment is recreated.
    initDialog();
    if (!TextUtils.isEmpty(setting)) {
      return buildAlertDialog();
    }
    return super.onCreateDialog(savedInstanceState);
  }

  private AlertDialog buildAlertDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    if (getString(R.string.settings_pref_confirmation).equals(setting)) {
      builder.setTitle("Please Confirm");
      builder.setMessage("This action will close settings and return to home screen.");
      setConfirmationButton(builder);
    } else {
      // For a setting stored in full, such as "A: B", strings is {"A", "B"}; for a setting stored
      // as its key alone, strings holds just that key.
      String[] strings = setting.split(": ");
      builder.setTitle(strings[0] + " Setting");

      if (TextUtils.isEmpty(enabledSearchEngine)) {
        // An enabled setting "X" gives "X is Enabled. Turn off x?", while a disabled one gives "X
        // is Disabled. Turn on x?".
        builder.setMessage(
                setting + " is " + (isSettingEnabled ? "Enabled." : "Disabled.") + (isSettingEnabled ? " Turn off " : " Turn on ") + setting.toLowerCase() + "?");
      } else if (strings[0].equals("Weather Animation")) {
        // Reached only when the presenter gave a non-empty search engine, because initDialog loads
        // that value for weather as well; otherwise weather falls into the toggle wording.
        builder.setMessage("Would you like to change the Weather Animation?");

      } else {
        // Needs the setting to contain ": ", which the search-engine branch of initDialog keeps;
        // "A: B" gives "A is B. Change your default search engine?".
        builder.setMessage(strings[0] + " is " + strings[1] + ". Change your default search engine?");
      }
      setPositiveButton(builder);
    }
    // Every variant gets Cancel, including the confirmation dialog.
    setNegativeButton(builder);
    return builder.create();
  }

  private void initDialog() {
    Bundle arguments = getArguments();
    if (arguments != null) {
      // Only the part before ": " is compared with the key strings. The search-engine and
      // email-overlay branches keep the whole argument, and the others keep just the key.
      String pref_settings = (String) arguments.get("pref_settings");
      if (!TextUtils.isEmpty(pref_settings)) {
        String[] strings = pref_settings.split(": ");

        if (getString(R.string.settings_pref_lockscreen).equals(strings[0])) {
          isSettingEnabled = SettingsItemPresenter.getInstance(getContext()).isLockscreenEnabled();
          setting = strings[0];
        } else if (getString(R.string.settings_pref_news).equals(strings[0])) {
          isSettingEnabled = SettingsItemPresenter.getInstance(getContext()).isNewsContentEnabled();
          setting = strings[0];
        } else if (getString(R.string.settings_pref_search_engine).equals(strings[0])) {
          enabledSearchEngine = SettingsItemPresenter.getInstance(getContext()).getEnabledSearchEngine();
          setting = pref_settings;
        } else if (getString(R.string.settings_pref_email_overlay).equals(strings[0])) {
          isSettingEnabled = SettingsItemPresenter.getInstance(getContext()).isEmailOverlayEnabled();
          setting = pref_settings;
        } else if (getString(R.string.settings_pref_confirmation).equals(strings[0])) {
          setting = strings[0];
        } else if (getString(R.string.settings_pref_quick_shortcut).equals(strings[0])) {
          isSettingEnabled = SettingsItemPresenter.getInstance(getContext()).isQuickShortcutOverlayEnabled();
          setting = strings[0];
        }else if ("Weather Animation".equals(strings[0])) {
          enabledSearchEngine = SettingsItemPresenter.getInstance(getContext()).getEnabledSearchEngine();
          setting = strings[0];
        }
      }
    }
  }

  private void setConfirmationButton(AlertDialog.Builder builder) {
    // AlertDialog closes itself after a button click, so the listener only has to act on the
    // confirmation.
    builder.setPositiveButton(
            "Confirm",
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                if (confirmationButtonClickListener != null) {
                  confirmationButtonClickListener.clickConfirmation();
                }
              }
            });
  }

  private void setNegativeButton(AlertDialog.Builder builder) {
    builder.setNegativeButton(
            "CANCEL",
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
              }
            });
  }

  private void setPositiveButton(AlertDialog.Builder builder) {
    // The label names the action, DISABLE when the setting is currently on, but both buttons call
    // the same clickPositive, so the listener must know the current state itself.
    if (TextUtils.isEmpty(enabledSearchEngine)) {
      builder.setPositiveButton(
              isSettingEnabled ? "DISABLE" : "ENABLE",
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                  if (dialogButtonClickListener != null) {
                    dialogButtonClickListener.clickPositive();
                  }
                }
              });
    } else {
      builder.setPositiveButton(
              "Yes",
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  if (dialogButtonClickListener != null) {
                    dialogButtonClickListener.clickPositive();
                  }
                }
              });
    }
  }

  /**
   * Listeners live only in fields, so after the system recreates the fragment they are null and
   * clicks are ignored until they are set again.
   */
  public void setConfirmationButtonClickListener(ConfirmationButtonClickListener confirmationButtonClickListener) {
    this.confirmationButtonClickListener = confirmationButtonClickListener;
  }

  public void setDialogButtonClickListener(DialogButtonClickListener dialogButtonClickListener) {
    this.dialogButtonClickListener = dialogButtonClickListener;
  }

  public interface ConfirmationButtonClickListener {
    void clickConfirmation();
  }

  public interface DialogButtonClickListener {
    void clickPositive();
  }
}
