/*
 * Lists the device's local photo or video albums and passes a tapped album to the host upload
 * activity. The type argument picks the source: IMAGE reads albums through ShowImageUtil, and any
 * other value reads them through ShowVideoUtil. After the views exist, onActivityCreated sets up
 * the adapter and then starts a background query. The query result reaches the adapter on the main
 * thread. A tap passes the album's image list and name to ActivityUploadImages or
 * ActivityUploadVideos, whichever hosts the fragment.
 */
package com.renlalia.wanyoucloud.renlalia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityUploadImages;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityUploadVideos;
import com.renlalia.wanyoucloud.renlalia.adapter.AlbumImageAdapter;
import com.renlalia.wanyoucloud.renlalia.bean.AlbumBean;
import com.renlalia.wanyoucloud.renlalia.showimage.ShowImageUtil;
import com.renlalia.wanyoucloud.renlalia.showimage.ShowVideoUtil;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FragmentShowAlbum extends FragmentFiles {

    private RecyclerView mRecycAlbum;

    private AlbumImageAdapter mAlbumImageAdapter;

    /**
     * IMAGE (0) selects photo albums; any other value selects video albums.
     */
    private int type = 0;
    private static final int IMAGE = 0;

    /**
     * Also stores the type in the arguments, so a fragment re-created through the no-argument
     * constructor gets it back in onCreateView.
     */
    public FragmentShowAlbum(int type_i){
        this.type = type_i;
        Bundle args = new Bundle();
        args.putInt("type", type_i);
        setArguments(args);
    }


    public FragmentShowAlbum() {
        super();
    }

    @Override
    public void befClick() {

    }

    @Override
    public void openFolder(@Nullable AbsFile absFile) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reads the type back from the arguments, with IMAGE as the default; without arguments the
        // field keeps its current value, which is 0 (IMAGE) for the no-argument constructor.
        if (getArguments() != null) {
            type = getArguments().getInt("type", IMAGE);
        }
        View view = inflater.inflate(R.layout.fragment_show_album, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has found mRecycAlbum; the adapter must exist before the album
        // query returns, because the result handler drops the data when the adapter is null.
        initAlbumRecycler();
        showAlbumFun();
    }

    private void initAlbumRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mAlbumImageAdapter = new AlbumImageAdapter(getActivity());
        mRecycAlbum.setLayoutManager(layoutManager);
        mRecycAlbum.setAdapter(mAlbumImageAdapter);
        mAlbumImageAdapter.setItemListener(new AlbumImageAdapter.OnItemListener() {
            @Override
            public void imageItemListener(int position) {
                if(mAlbumImageAdapter==null){
                    return;
                }

                // The position indexes the adapter's own album list.
                AlbumBean albumBean = mAlbumImageAdapter.getList().get(position);
                if(albumBean==null){
                    return;
                }

                if(getActivity() instanceof ActivityUploadImages){
                    ActivityUploadImages activityUploadImages = (ActivityUploadImages) getActivity();
                    if(activityUploadImages!=null){
                        // Position 0 with no image list is passed as (null, true, name); every
                        // other album passes its image list and false. Hosts other than the two
                        // upload activities ignore the tap.
                        if(position== 0 && albumBean.getImageList()==null){
                            activityUploadImages.showAlbumImage(null,true,albumBean.getAlbumName());
                        }else{
                            activityUploadImages.showAlbumImage(albumBean.getImageList(),false,albumBean.getAlbumName());
                        }
                    }
                }else if(getActivity() instanceof ActivityUploadVideos){
                    ActivityUploadVideos activityUploadVideos = (ActivityUploadVideos) getActivity();
                    if(activityUploadVideos!=null){
                        if(position== 0 && albumBean.getImageList()==null){
                            activityUploadVideos.showAlbumImage(null,true,albumBean.getAlbumName());
                        }else{
                            activityUploadVideos.showAlbumImage(albumBean.getImageList(),false,albumBean.getAlbumName());
                        }
                    }
                }
            }
        });

    }

    private void showAlbumFun() {
        // Builds the album list on the io scheduler and delivers it on the main thread; a null
        // list becomes an empty one, so exactly one value is emitted before completion.
        Flowable.create(new FlowableOnSubscribe<List<AlbumBean>>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<List<AlbumBean>> emitter) throws Exception {

                List<AlbumBean> lstAlbumBeans = null;
                if(type==IMAGE){
                        lstAlbumBeans = ShowImageUtil.getInstance().createAlbumBeans(getActivity().getApplicationContext());
                }else{
                    lstAlbumBeans = ShowVideoUtil.getInstance().createAlbumBeans(getActivity().getApplicationContext());
                }

                if(lstAlbumBeans==null){
                    lstAlbumBeans = new ArrayList<>();
                }
                emitter.onNext(lstAlbumBeans);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AlbumBean>>() {
                    @Override
                    public void accept(List<AlbumBean> lstAlbumBeans) throws Exception {

                        // An empty result leaves the adapter's current data in place.
                        if(lstAlbumBeans==null || lstAlbumBeans.size()<=0){
                            return;
                        }

                        if(mAlbumImageAdapter!=null){
                            mAlbumImageAdapter.setData(lstAlbumBeans);
                            mAlbumImageAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Errors while building the albums are only printed, and the list keeps
                    // whatever it showed before.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                });

    }

    private void initView(View view) {
        mRecycAlbum = view.findViewById(R.id.recyc_album);
    }
}
