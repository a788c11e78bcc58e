/*
 * Reads the notice from its arguments, draws it at once from that copy, then loads the detail on
 * loader id 1 and redraws from the answer. load is the one request path for this class and its
 * subclasses. It restarts the loader for an id, parses every answer as a NoticeInfo in the
 * background, and passes a status-1 answer to onLoaded; any other answer only toasts its message.
 * onLoaded posts a type-2 NoticeMoveEvent when the notice went from unread to read. The host reads
 * shouldSetResult and getResultIntent to return the updated notice.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.event.NoticeMoveEvent;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A notice's body (argument "noticeInfo"), loaded from the backend, which marks it read for the
 * receiver. Once it has become read, the host hands the notice back as its result.
 */
public class NoticeBodyFragment extends Fragment {
    /**
     * Subclasses use other ids, such as ApprovalFragment's 2, so their requests do not replace the
     * detail request.
     */
    protected static final int LOADER_DETAIL = 1;
    protected NoticeInfo noticeInfo;
    protected View contentView;
    /**
     * Set here and by subclasses, and nothing resets it, so once true it stays true for the
     * fragment's life.
     */
    protected boolean shouldSetResult;

    public static NoticeBodyFragment newInstance(Bundle args) {
        NoticeBodyFragment fragment = new NoticeBodyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static String formatTime(long time) {
        // A new formatter on each call, so no instance is shared between threads. It takes epoch
        // milliseconds, uses the device's default time zone and drops seconds: 16:05:59 shows as
        // 16:05.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be present, because showNotice and the detail URL both dereference it.
        noticeInfo = getArguments().getParcelable("noticeInfo");
        contentView = inflater.inflate(R.layout.fragment_notice_body, container, false);
        contentView.findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Bound even when the count is hidden; it can only be tapped on notices the user sent,
        // since showNotice hides the view otherwise.
        contentView.findViewById(R.id.tvReadCount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NoticeOtherReadersSearchActivity.class);
                intent.putExtra("noticeId", noticeInfo.getId());
                startActivity(intent);
            }
        });
        // Drawing from the passed notice first shows its fields while the detail is still loading.
        showNotice();
        load(LOADER_DETAIL, ApiUrls.getNoticeDetailUrl(getActivity(), noticeInfo.getId()));
        return contentView;
    }

    protected void showNotice() {
        ((TextView) contentView.findViewById(R.id.tvTitle)).setText(R.string.notice_body_title);
        ((TextView) contentView.findViewById(R.id.tvNoticeTitle)).setText(noticeInfo.getTitle());
        ((TextView) contentView.findViewById(R.id.tvSender)).setText(noticeInfo.getCreaterName());
        ((TextView) contentView.findViewById(R.id.tvTime)).setText(formatTime(noticeInfo.getInsertTime()));
        ((TextView) contentView.findViewById(R.id.tvContent)).setText(noticeInfo.getContent());
        TextView readCount = contentView.findViewById(R.id.tvReadCount);
        readCount.setVisibility(noticeInfo.getSend_sign() == 1 ? View.VISIBLE : View.GONE);
        // Example: 3 read of 10 fills R.string.notice_read_count with 3 and 10; a received notice
        // sets the text but keeps the view hidden.
        readCount.setText(getString(R.string.notice_read_count, noticeInfo.getCount_read(), noticeInfo.getCount_all()));
    }

    /** Fetches the url on the loader id; the answer, a NoticeInfo envelope, goes to onLoaded. */
    protected void load(int id, String url) {
        final LoaderManager loaderManager = getLoaderManager();
        // Destroying first makes initLoader build a fresh loader with the new URL; otherwise
        // initLoader would reuse an existing loader for this id and hand back its old result.
        loaderManager.destroyLoader(id);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.initLoader(id, args, new LoaderManager.LoaderCallbacks<Result>() {
            @Override
            public Loader<Result> onCreateLoader(int id, Bundle args) {
                DataLoader loader = new DataLoader(getActivity(), args);
                loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                    @Override
                    public void onCompleteInBackground(Context context, int loaderId, Result result) {
                        // Parses off the main thread, so onLoaded can cast getData to NoticeInfo
                        // for every id, including a subclass's.
                        DataParser.parseObject(context, result, NoticeInfo.class);
                    }
                });
                return loader;
            }

            @Override
            public void onLoadFinished(Loader<Result> loader, Result result) {
                // Destroyed on delivery, so the finished result is not handed again to a later
                // initLoader for this id.
                loaderManager.destroyLoader(loader.getId());
                if (result.getStatus() == 1) {
                    onLoaded(loader.getId(), result);
                } else {
                    // A failure only toasts, and noticeInfo and the view keep their earlier
                    // content.
                    ToastUtils.showText(getActivity(), result.getMessage());
                }
            }

            @Override
            public void onLoaderReset(Loader<Result> loader) {
            }
        });
    }

    /** A successful answer to load(id, ..). */
    protected void onLoaded(int id, Result result) {
        NoticeInfo loaded = (NoticeInfo) result.getData();
        // Worked out before noticeInfo is replaced, since it compares old and new isread: 0 then 1
        // counts, while 1 then 1 and 0 then 0 do not.
        boolean becameRead = noticeInfo.getIsread() == 0 && loaded.getIsread() == 1;
        noticeInfo = loaded;
        showNotice();
        if (becameRead) {
            shouldSetResult = true;
            // Posted only on that change, so reloading an already-read notice posts nothing.
            EventBus.getDefault().post(new NoticeMoveEvent(noticeInfo, 2));
        }
    }

    public boolean shouldSetResult() {
        return shouldSetResult;
    }

    public Intent getResultIntent() {
        // Carries the latest successfully loaded notice, or the argument's copy when no load has
        // succeeded.
        return new Intent().putExtra("noticeInfo", noticeInfo);
    }
}
