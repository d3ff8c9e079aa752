/*
 * Lets the user rate and review an order: a star rating, at least 8 characters of text and up to 8
 * picked photos. The activity hosts one fragment, which reads the order id and title from the
 * launching intent. Pressing the comment button first checks the rating and text, then uploads the
 * picked image paths. Once the upload finishes, it sends the returned image keys with the text and
 * rating through MyProtocol. On success it posts an OrderCommentEvent and closes the screen.
 */
package com.elnemex.fxl.ui.comment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.ActivityBase;
import com.elnemex.fxl.base.Event;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.ui.view.adapter.FxlBaseAdapter;
import com.elnemex.fxl.util.imageUtils.AsyncImageLoaderByPath;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.nereo.multi_image_selector.MultiImageSelector;

import myutil.com.etsy.android.grid.util.DynamicHeightImageView;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.StringUtil;
import renneren.info.wangchen.simplehud.SimpleHUD;

/**
 * 发表评论
 */
public class CreateCommentActivity extends ActivityBase {

    /**
     * Launch helper; the "orderId" and "title" extras it sets are read back by the fragment in
     * onCreateView through getActivity().getIntent(), so the key strings must match there.
     */
    public static void start(Context context, String orderId, String title) {
        Intent starter = new Intent(context, CreateCommentActivity.class);
        starter.putExtra("orderId", orderId);
        starter.putExtra("title", title);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        // The fragment is added only on a fresh start; after recreation the restored fragment is
        // reused rather than a second one being stacked on top.
        if (savedInstanceState == null) {
            setSingleFragment(new CreateCommentFragment());
        }
    }

    public static class CreateCommentFragment extends FragmentBase {
        /**
         * Caps both the selector's pick count and the number of image cells in the grid.
         */
        public static final int MAXNUMS = 8;
        /**
         * Request code that onActivityResult matches to recognise the image selector's result.
         */
        public static final int RESULT_IMG = 1234;
        @ViewInject(R.id.gv_pic)
        GridView gv_pic;
        @ViewInject(R.id.et_content)
        EditText et_content;
        @ViewInject(R.id.ll_com_img)
        LinearLayout ll_com_img;
        @ViewInject(R.id.scrollView)
        ScrollView scrollView;
        @ViewInject(R.id.tv_name)
        TextView tv_name;
        @ViewInject(R.id.tv_text)
        TextView tv_text;

        BaseAdapter gridAdapter;

        String orderId;
        String title;
        String content;
        /**
         * One-based rating: mark n corresponds to child n-1 of ll_com_img, so the default 5
         * matches the child selected at index 4 in onCreateView.
         */
        int mark = 5;
        /**
         * Back-press gate: true means the next back press only warns; it is cleared on the first
         * press and restored 5 seconds later.
         */
        boolean flag = true;
        ArrayList<Rpc.PickedImageInfo> picked_images = new ArrayList<>();
        /**
         * Local file paths of the picked images; it backs the grid adapter and is the list handed
         * to the upload.
         */
        ArrayList<String> images = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.fragment_comment);
            orderId = getActivity().getIntent().getStringExtra("orderId");
            title = getActivity().getIntent().getStringExtra("title");
            // Views must be injected before any of the setup calls below touch them.
            ViewUtils.inject(this, rootView);
            tv_name.setText(title);
            setImgClick();
            setEtClick();
            setGrid();
            // Pre-selects the fifth rating child so the highlighted view agrees with the default
            // mark of 5.
            ll_com_img.getChildAt(4).setSelected(true);
            return rootView;
        }

        private void setEtClick() {
            et_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //让ScrollView滚动到底部
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
            et_content.addTextChangedListener(new TextWatcher() {
                private CharSequence temp;
                private int editStart, editEnd;
                private final int charMaxNum = 150;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Keeps the text as it was before the edit; afterTextChanged checks this
                    // length against the limit.
                    temp = s;
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Shows the typed length and the remaining count out of 150; for example, 20
                    // characters shows 20 and 130.
                    tv_text.setText(s.length() + "\\" + (charMaxNum - s.length()));
                }

                @Override
                public void afterTextChanged(Editable s) {
                    editStart = et_content.getSelectionStart();
                    editEnd = et_content.getSelectionEnd();
                    // When the pre-edit text was already over 150 characters, the character just
                    // before the cursor is deleted, the text is set again and the cursor is put
                    // back at its old position.
                    if (temp.length() > charMaxNum) {
                        Toast.makeText(getApplicationContext(), "你输入的字数已经超过了限制！", Toast.LENGTH_LONG).show();
                        s.delete(editStart - 1, editEnd);
                        int tempSelection = editStart;
                        et_content.setText(s);
                        et_content.setSelection(tempSelection);
                    }
                }
            });
        }

        private void setImgClick() {
            // Each child of ll_com_img acts as one rating step; i is copied into a final local so
            // each listener keeps its own index.
            for (int i = 0; i < ll_com_img.getChildCount(); i++) {
                final int tmp = i;
                ll_com_img.getChildAt(tmp).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deselects the previously chosen child, selects the tapped one and stores
                        // its one-based position; for example, tapping the third child sets mark
                        // to 3.
                        if (mark != -1)
                            ll_com_img.getChildAt(mark - 1).setSelected(false);
                        ll_com_img.getChildAt(tmp).setSelected(true);
                        mark = tmp + 1;
                    }
                });
            }
        }

        public void createComment(ArrayList<Rpc.PickedImageInfo> arr) {
            ArrayList<String> strs = new ArrayList<>();
            // A null upload result is sent as an empty key list, so the comment can go out without
            // pictures.
            if (arr != null) {
                for (Rpc.PickedImageInfo info : arr) {
                    strs.add(info.key);
                }
            }
            // Sends the session ticket, order id, validated text and rating together with the
            // uploaded image keys; the result arrives asynchronously in the listener.
            MyProtocol.startComment(rpc, mUser.getTicket(), orderId, content, mark, 4, strs, null, new Rpc.RpcResultListener() {
                @Override
                public void onRpcResult(Rpc.RpcResult rr) {
                    if (rr.isSucceed()) {
                        showToast("评论成功");
                        // Other screens subscribed on EventBus learn that this order now has a
                        // comment before this screen closes.
                        EventBus.getDefault().post(new Event.OrderCommentEvent());
                        getActivity().finish();
                    } else {
                        showError(rr);
                    }
                }
            });
        }

        /**
         * 确认评论
         */
        @OnClick(R.id.btn_comment)
        public void onCreateClicked(View v) {
            if (mark == -1) {
                showToast("请您先给我个好评吧！");
            } else {
                upLoadImage();
            }
        }

        /**
         * 上传图片
         */
        private void upLoadImage() {
            content = et_content.getText().toString();
            // Text shorter than 8 by StringUtil.length is rejected before any upload starts, and
            // content is cleared.
            if (StringUtil.length(content) < 8) {
                showToast("评论字数最少8个字");
                content = "";
            } else {
                // Uploads every picked path; only the success callback goes on to createComment,
                // so a failed upload never sends a comment.
                rpc.startUploadPickedImageInfos(getActivity(), images, new Rpc.UploadPickedImageInfosListener() {
                    @Override
                    public void onUploadPickedImageInfosSucceed(ArrayList<Rpc.PickedImageInfo> arr) {
                        createComment(arr);
                    }

                    @Override
                    public void onUploadPickedImageInfosFailed(ArrayList<Rpc.PickedImageInfo> arr, Rpc.RpcResult rr) {
                        showError(rr);
                    }

                    @Override
                    public void onUploadPickedImageInfosBegin(ArrayList<Rpc.PickedImageInfo> arr) {
                        // Opens a loading dialog that reads completed/total; cancelling it calls
                        // rpc.onDestroy.
                        SimpleHUD.showLoadingMessage(getActivity(), String.format("%d / %d", 0, arr.size()), true, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                rpc.onDestroy();
                            }
                        });
                    }

                    @Override
                    public void onUploadPickedImageInfosEnd(ArrayList<Rpc.PickedImageInfo> arr) {
                        SimpleHUD.dismiss();
                    }

                    @Override
                    public void onUploadPickedImageInfosProgress(int complete, float currentprogress, ArrayList<Rpc.PickedImageInfo> arr) {
                        // Progress text such as "2 / 5" after two of five images have finished.
                        SimpleHUD.updateLoadingMessage(String.format(Locale.CHINA, "%d / %d", complete, arr.size()));
                    }
                });
            }
        }

        @Override
        @OnClick(R.id.title_back)
        public void onBackClicked(View sender) {
            // Two-step leave: the first press shows a warning and clears flag, and a second press
            // within 5 seconds falls through to the normal back handling.
            if (flag && mark != -1) {
                showToast("评价还没有完成，您确定要离开吗？");
                showToast("再次点击离开评价页面");
                flag = false;
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // The delayed post sets flag back to true after 5000 ms, so the
                                // warning shows again on a later press.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        flag = true;
                                    }
                                }, 5000);
                            }
                        }).run();
            } else {
                super.onBackClicked(sender);
            }
        }

        public void onAddPicClicked() {
            //设置显示相机，可多选图片。
            MultiImageSelector.create()
                    .showCamera(true) // 是否显示照相
                    .count(MAXNUMS) // 最大选择图片数量
                    .multi() // 多选 还是 单选
                    .origin(images) // 已选中的图片
                    .start(this, RESULT_IMG);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == RESULT_IMG) {
                if (resultCode == Activity.RESULT_OK) {
                    // 获取返回的图片列表
                    List<String> path = data.getStringArrayListExtra("select_result");

                    // The returned list replaces the stored paths rather than being appended to
                    // them.
                    images.clear();
                    if (path != null) {
                        images.addAll(path);
                    }
                    // The grid is refreshed only when at least one path came back.
                    if (images.size() > 0) {
                        onDataChanged();
                    }
                }
            }
        }

        private void onDataChanged() {
            gridAdapter.notifyDataSetChanged();
        }

        public void setGrid() {
            gridAdapter = new FxlBaseAdapter() {
                @Override
                public int getCount() {
                    // One extra cell is added for the add tile while fewer than MAXNUMS images are
                    // picked; for example, 3 images give 4 cells and 8 images give 8 with no add
                    // tile.
                    int count = images.size();
                    if (count < MAXNUMS)
                        count++;
                    return count;
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    View view = View.inflate(getActivity(), R.layout.layout_image, null);
                    final DynamicHeightImageView iv = (DynamicHeightImageView) view.findViewById(R.id.iv);
                    iv.setHeightRatio(1);
                    View vDel = view.findViewById(R.id.del);
                    // The cell just past the last image is the add tile when there is still room;
                    // it hides the delete marker and opens the selector.
                    if (images.size() < MAXNUMS && position == images.size()) {
                        vDel.setVisibility(View.GONE);
                        iv.setImageResource(R.mipmap.tianjia);
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onAddPicClicked();
                            }
                        });
                    } else {
                        vDel.setVisibility(View.VISIBLE);
                        // Each image cell creates its own loader, and the delete handler below
                        // checks that loader's isLoaded.
                        final AsyncImageLoaderByPath ailbp = new AsyncImageLoaderByPath(getActivity());
                        iv.setImageBitmap(ailbp.loadBitmapByPath(images.get(position), iv, new AsyncImageLoaderByPath.ImageCallback() {
                            @Override
                            public void imageLoaded(Bitmap imageBitmap, ImageView imageView, String imagePath) {
                                // If this position has become the add tile by the time the bitmap
                                // arrives, the late bitmap is dropped so it does not overwrite the
                                // add icon.
                                if (images.size() < MAXNUMS && position == images.size()) {
                                    return;
                                }
                                imageView.setImageBitmap(imageBitmap);
                            }
                        }));
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping a loaded image removes its path by the position bound at
                                // draw time, then redraws the grid; taps are ignored while the
                                // image is still loading.
                                if (ailbp.isLoaded()) {
                                    images.remove(position);
                                    onDataChanged();
                                }
                            }
                        });
                    }
                    return view;
                }
            };
            this.gv_pic.setAdapter(gridAdapter);
        }
    }

}
