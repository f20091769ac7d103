/*
 * Shows a swipeable gallery of image URLs passed in the launching Intent and lets the user save
 * the image currently shown. The index field holds the 1-based position of the selected image: it
 * is set from the Intent, updated by the gallery's selection listener, kept across recreation and
 * read by the save button to pick the URL. Saving downloads the image into the received-originals
 * folder through FileDownLoader. Its completion callback then copies the file into the save
 * directory under a timestamp name and asks the media scanner to index it.
 */
package com.calbedor.dealers.im.activity;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.dealers.im.Config;
import com.calbedor.dealers.im.utils.FileDownLoader;
import com.calbedor.dealers.im.utils.FileUtils;
import com.calbedor.dealers.im.view.BigImageView;
import com.calbedor.dealers.im.view.SlowGallery;
import com.calbedor.dealers.util.Logger;
import com.calbedor.framework.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BigImageActivity extends Activity implements View.OnClickListener {

    private SlowGallery gallery;
    private BigImageAdapter adapter;
    private TextView titleTv;
    private TextView tvsave;
    private FileDownLoader filedownloader;
    private Bundle bundle;
    /**
     * Image count, cached so the selection listener can build the title text.
     */
    private int total;
    /**
     * 1-based position of the displayed image, e.g. 3 for the third of 5, shown as "3/5"; subtract
     * one to get the adapter position.
     */
    private int index;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.im_big_image);

        @SuppressWarnings("unchecked")
        List<String> imags = (List<String>) getIntent().getSerializableExtra("images");
        // The extra is 0-based, so adding one makes index 1-based; a missing extra gives 0 and so
        // the first image.
        index = getIntent().getIntExtra("index", 0) + 1;
        // The Intent must carry the images list, because size() is called on it with no null
        // check.
        total = imags.size();
        View backView = findViewById(R.id.title_left_back_rl);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        tvsave = (TextView) findViewById(R.id.title_right_btn);
        tvsave.setText("保存");
        tvsave.setTextColor(this.getResources().getColor(R.color.blue_txt));
        tvsave.setPadding(20, 0, 20, 0);
        tvsave.setVisibility(View.VISIBLE);
        tvsave.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.title_text_tv);
        titleTv.setText(index + "/" + imags.size());

        Logger.i(this, "images size:" + imags.size());
        Logger.i(this, "index:" + index);
        gallery = (SlowGallery) findViewById(R.id.gallery);
        gallery.setOnItemSelectedListener(onItemSelected);
        adapter = new BigImageAdapter(this);
        gallery.setAdapter(adapter);
        gallery.setSelection(index - 1);
        gallery.setOnItemSelectedListener(onItemSelected);
        adapter.setList(imags);
        bundle = savedInstanceState;
        // On recreation, the saved 1-based page replaces the Intent's index and the gallery moves
        // back to it.
        if (bundle != null) {
            index = bundle.getInt("currentPage");
            adapter.notifyDataSetChanged();
            gallery.setSelection(index - 1);
        }

        filedownloader = new FileDownLoader(new FileDownLoader.Callback() {

            @Override
            public void onStarted(int loadcode) {

            }

            @Override
            public void onProgress(int loadcode, long length, long position) {

            }

            @Override
            public void onError(int loadcode) {
                Toast.makeText(BigImageActivity.this, "图片保存失败，请稍后重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCompled(int loadcode, File file) {
                // The downloaded file is copied out of the IM folder; any Exception from the copy
                // is reported as a failure, while an Error is only printed.
                try {
                    String path = saveFile(file);
                    Toast.makeText(BigImageActivity.this, "图片成功保存于:" + path, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(BigImageActivity.this, "图片保存失败，请稍后重试", Toast.LENGTH_LONG).show();
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Store the 1-based index so onCreate can restore the same image.
        outState.putInt("currentPage", index);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_back_rl:
                finish();
                break;

            case R.id.title_right_btn:
                // Turn the 1-based index back into an adapter position.
                String imageUrl = (String) adapter.getItem(index - 1);
                // The target folder is created by Config.getDir if missing; load code 0 is passed
                // back to the callbacks, which do not read it.
                filedownloader.loadFromUrl(0, Config.getDir(Config.Dir.imImageReciveOriginalDir), imageUrl);
                break;

            default:
                break;
        }
    }

    private AdapterView.OnItemSelectedListener onItemSelected = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Gallery positions are 0-based; e.g. position 2 becomes index 3 and the title "3/5".
            index = position + 1;
            titleTv.setText(index + "/" + total);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    };

    /**
     * Backs the gallery with the URL list; each item view holds a BigImageView that loads its URL.
     */
    class BigImageAdapter extends BaseAdapter {

        private List<String> list = new ArrayList<String>();

        private LayoutInflater inflater;

        private Context context;

        public BigImageAdapter(Context context) {

            this.context = context;
            inflater = LayoutInflater.from(context);

        }

        public void setList(List<String> list) {
            if (list != null) {
                // Appends rather than replaces, so a second call adds its URLs after the first
                // ones; null is ignored.
                this.list.addAll(list);
                notifyDataSetChanged();
            }

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String img = list.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated only when there is no recycled view; recycled views reuse the holder
                // stored in their tag.
                convertView = inflater.inflate(R.layout.im_car_bigimage_item, null);
                holder.mImage = (BigImageView) convertView.findViewById(R.id.ivimg);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            Logger.i(this, "position:" + position);
            // Loading runs on every bind, so a recycled view switches to the URL at the new
            // position.
            holder.mImage.load(img);
            return convertView;
        }

        @Override
        public int getCount() {

            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id because the list has no other stable key.
            return position;
        }

        private class ViewHolder {
            public BigImageView mImage;
        }
    }

    /**
     * Copies the temporary download into the save directory under a name built from
     * System.currentTimeMillis() plus ".jpg", and returns its absolute path for the success toast.
     */
    private String saveFile(File temp) {
        String filepath = FileUtils.copyFile(Config.getSaveDir(), temp, System.currentTimeMillis() + ".jpg")
                .getAbsolutePath();
        // Scanning the new path registers the copied file so gallery apps can list it.
        MediaScannerConnection.scanFile(this, new String[] { filepath }, null, null);
        return filepath;
    }

}
