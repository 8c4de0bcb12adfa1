/*
 * Shows a note's images as thumbnails, each with a delete icon. On bind, the stored filename is
 * parsed as a URI and turned into a file path with Utils.getRealPathFromURI. When that file
 * exists, Picasso loads it scaled to fit the view and center-cropped. Otherwise a placeholder
 * drawable is set as the view's background. Taps on the thumbnail or the icon send the bound image
 * id to zoomImage or deleteImage.
 */
package info.weldanix.notepad.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import info.weldanix.notepad.R;
import info.weldanix.notepad.Utils;
import info.weldanix.notepad.model.Image;

import java.io.File;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {


    private final ActionItemsListener listener;
    private List<Image> images;
    private LayoutInflater inflater;
    private final Context context;

    public ImageAdapter(List<Image> images,
                        LayoutInflater inflater,
                        ActionItemsListener listener,
                        Context context) {

        this.listener = listener;
        this.images = images;
        this.inflater = inflater;
        this.context = context;

    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {

        return new ImageHolder(
                inflater.inflate(R.layout.item_note_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {

        holder.bindImage(images.get(position));

    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {


        private ImageView mContentIv;
        private ImageView mDeleteImageIv;
        /**
         * bindImage updates idImg on every bind. The click listeners created once in the
         * constructor read it at tap time, so they report the image currently shown.
         */
        int idImg;


        public ImageHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mContentIv = itemView.findViewById(R.id.content_image_iv);
            mDeleteImageIv = itemView.findViewById(R.id.delete_image_iv);


            // One listener per view for the holder's whole life is enough, because it reads idImg
            // rather than capturing an Image.
            mDeleteImageIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.deleteImage(idImg);
                }
            });

            mContentIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.zoomImage(idImg);
                }
            });

        }

        public void bindImage(Image image) {

                idImg = image.getId();
                // A recycled view drops the image (or pending load) of the row it showed before.
                Picasso.get().cancelRequest(mContentIv);
                mContentIv.setImageDrawable(null);

                // The stored filename is expected to be a URI string, not a plain path.
                Uri uri = Uri.parse(image.getFilename());
                String realPath = Utils.getRealPathFromURI(context, uri);

                // Two cases get the placeholder: the URI resolves to no path (null), or the path
                // names a file that is not there.
                if (realPath != null) {
                    if (new File(realPath).exists()) {
                        Picasso
                                .get()
                                .load("file://" + realPath)
                                .fit()
                                .centerCrop()
                                .into(mContentIv);
                    } else {
                        // The placeholder is set as the background.
                        mContentIv.setBackground(ContextCompat.getDrawable(context, R.drawable.image_placeholder));
                    }
                } else {
                    // Same placeholder as the missing-file branch, for URIs that give no path.
                    mContentIv.setBackground(ContextCompat.getDrawable(context, R.drawable.image_placeholder));
                }



        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }

    public void clearData() {

        this.images.clear();
        notifyDataSetChanged();
    }



    public void setData(List<Image> images) {

        this.images = images;
        notifyDataSetChanged();

    }

    public interface ActionItemsListener {

        void deleteImage(int idImg);

        void zoomImage(int idImg);
    }

}
