/*
 * Lists uploaded documents with an icon picked from each one's MIME type and its file name, and
 * hands taps to an ItemClickListener. The type is compared first to "application/pdf", then to the
 * Word, Excel and PowerPoint lists in MimeTypes in that order, and the first match sets the icon
 * and its padding. A tap passes the clicked view, the row position and the whole document list to
 * the listener, which decides what to do with the document.
 */
package com.vellaza.baselib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.R;
import com.vellaza.baselib.model.DocumentList;
import com.vellaza.baselib.ui.ItemClickListener;
import com.vellaza.baselib.util.AnalyticsUtils;
import com.vellaza.baselib.util.MimeTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PdfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<DocumentList> documents;
    /**
     * Receives every row tap; onClick calls it without a null check, so it must be non-null.
     */
    ItemClickListener listener;
    FragmentManager fragmentManager;



    public PdfAdapter(Context context, ItemClickListener listener, List<DocumentList> documents) {

        // The list is cast, so the caller must pass an ArrayList, and the context must be an
        // AppCompatActivity for the cast below; otherwise ClassCastException is thrown.
        this.documents = (ArrayList<DocumentList>) documents;
        this.context = context;
        this.listener = listener;
        this.fragmentManager = ((AppCompatActivity)this.context).getSupportFragmentManager();
    }

    private RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {

        View view = inflater.inflate(R.layout.pdf_recycler_item, parent, false);

        return new PdfViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        return createViewHolder(LayoutInflater.from(viewGroup.getContext()), viewGroup);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Check Holder instance
        if (holder instanceof PdfViewHolder) {
            // Get Item Holder
            PdfViewHolder pdfViewHolder = (PdfViewHolder) holder;

            // Get Data
            DocumentList item = documents.get(position);

            // equals is called on the content type itself, so a null type throws
            // NullPointerException; this and the list checks below match exactly, case included.
            if (item.getUploadContentType().equals("application/pdf")){

                pdfViewHolder.iconView.setImageResource(R.drawable.ic_pdf);
                // The PDF icon is drawn with no padding.
                pdfViewHolder.iconView.setPadding(0,0,0,0);

            }else if (Arrays.asList(MimeTypes.WORD_TYPES).contains(item.getUploadContentType())){

                pdfViewHolder.iconView.setImageResource(R.drawable.ic_doc);
                // The 2 dp padding is set only for Word, Excel and PowerPoint icons; a PDF row
                // clears the padding from the holder's previous use.
                pdfViewHolder.iconView.setPadding(AnalyticsUtils.dpToPx(2),AnalyticsUtils.dpToPx(2),AnalyticsUtils.dpToPx(2),AnalyticsUtils.dpToPx(2));

            }else if (Arrays.asList(MimeTypes.EXCEL_TYPES).contains(item.getUploadContentType())){

                // Excel files use the same 2 dp padding as Word and PowerPoint.
                pdfViewHolder.iconView.setImageResource(R.drawable.ic_excel);
                pdfViewHolder.iconView.setPadding(AnalyticsUtils.dpToPx(2),AnalyticsUtils.dpToPx(2),AnalyticsUtils.dpToPx(2),AnalyticsUtils.dpToPx(2));

            }else if (Arrays.asList(MimeTypes.POWERPOINT_TYPES).contains(item.getUploadContentType())){

                pdfViewHolder.iconView.setImageResource(R.drawable.ic_ppt);
                pdfViewHolder.iconView.setPadding(AnalyticsUtils.dpToPx(2),AnalyticsUtils.dpToPx(2),AnalyticsUtils.dpToPx(2),AnalyticsUtils.dpToPx(2));

            }

            // Reached for every type; a type matching none of the four branches leaves the icon
            // and padding as the recycled holder last had them.
            pdfViewHolder.nameText.setText(item.getUploadFileName());

            pdfViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // position is fixed when the row is bound, not read at tap time, so it stays
                    // that index if items move without a rebind.
                    listener.onItemClick(v, position, documents);
                }
            });
        }
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, giving zero rows.
        return (documents !=null ? documents.size() : 0);
    }

    /**
     * Holds the name text, the type icon and the layout that takes taps, looked up once at
     * inflation.
     */
    public class PdfViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        ImageView iconView;
        LinearLayout container;

        public PdfViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.txtPdfName);
            iconView = itemView.findViewById(R.id.imgFileTypeImage);
            container = itemView.findViewById(R.id.llFileLinearLayout);


        }
    }
}
