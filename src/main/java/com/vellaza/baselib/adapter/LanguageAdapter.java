/*
 * Lists languages as buttons and switches the app locale when one is tapped. The saved choice is a
 * row index stored as a string in AppSettings; on bind, only the button whose row index equals it
 * is marked selected. A tap shows a progress dialog, saves the tapped index, takes the LocaleInfo
 * constant at that index, applies it through LanguageAppUtils, then finishes the activity and
 * restarts the app.
 */
package com.vellaza.baselib.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.R;
import com.vellaza.baselib.ui.ProgressDialogFragment;
import com.vellaza.baselib.util.AppRestarter;
import com.vellaza.baselib.util.AppSettings;
import com.vellaza.baselib.util.LogUtil;
import com.vellaza.language.model.LocaleInfo;
import com.vellaza.language.util.LanguageAppUtils;
import com.vellaza.language.widget.ApplicationButton;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String logTag = LogUtil.makeLogTag(LanguageAdapter.class);

    private Context context;
    private List<LocaleInfo> languages;

    public LanguageAdapter(Context context, List<LocaleInfo> languages) {

        this.context = context;
        this.languages = languages;
        // Shared by binding, which reads the saved index, and the click handler, which writes it.
        prefs = new AppSettings(this.context);
    }

    AppSettings prefs;

    private RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {

        View view = inflater.inflate(R.layout.language_item_layout, parent, false);

        return new LanguageViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        return createViewHolder(LayoutInflater.from(viewGroup.getContext()), viewGroup);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Check Holder instance
        if (holder instanceof LanguageViewHolder) {
            // Get Item Holder
            final LanguageViewHolder languageHolder = (LanguageViewHolder) holder;

            languageHolder.languageButton.setText(languages.get(position).getResource());
            // The tag carries the row index to the click handler, which reads it at tap time.
            languageHolder.languageButton.setTag(position);

            // The saved index is kept as a string and parsed here; a saved "1" selects only row 1,
            // and with nothing saved every button is deselected.
            if (prefs.getLanguagePosition() != null) {
                if (Integer.parseInt(prefs.getLanguagePosition()) == position) {

                    languageHolder.languageButton.setSelected(true);
                } else {
                    languageHolder.languageButton.setSelected(false);

                }
            } else {
                languageHolder.languageButton.setSelected(false);
            }

            languageHolder.languageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is shown first, before the locale is changed and the app
                    // restarted.
                    ProgressDialogFragment.show(context);

                    // Falls back to index 0, the first LocaleInfo constant, if the button carries
                    // no tag.
                    String position = String.valueOf(0);
                    if (languageHolder.languageButton.getTag() != null) {
                        position = languageHolder.languageButton.getTag().toString();
                    }
                    prefs.saveLanguagePosition(true, position);

                    // The locale is picked by enum declaration order, not from the languages list,
                    // so row i maps to LocaleInfo.values()[i]; an index past the last constant
                    // throws ArrayIndexOutOfBoundsException.
                    LocaleInfo selectedLocale = LocaleInfo.values()[Integer.parseInt(position)];
                    Log.i("TAG", "Selected locale ======= " + selectedLocale);

                    LanguageAppUtils.setLocale(selectedLocale, context);

                    ((Activity) context).finish();
                    // Runs after the locale is applied and the activity, which must be an Activity
                    // for the cast above, is finished.
                    AppRestarter.restart();
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, giving zero rows.
        return (languages != null ? languages.size() : 0);
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {

        ApplicationButton languageButton;

        public LanguageViewHolder(View itemView) {
            super(itemView);

            languageButton = itemView.findViewById(R.id.home_language_button);
        }
    }
}
