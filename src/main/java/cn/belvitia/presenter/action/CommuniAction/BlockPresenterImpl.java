/*
 * Presents the block list. run checks connectivity: online, it fetches blocks through the model;
 * offline, it shows what model.readBlocks returns. Every outcome handled here ends with
 * view.setRefresh, which clears the refresh indicator.
 */
package cn.belvitia.presenter.action.CommuniAction;

import android.content.Context;

import cn.belvitia.model.action.CommuniAction.BlockModel;
import cn.belvitia.model.action.CommuniAction.BlockModelImpl;
import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.utils.MyNetManager;
import cn.belvitia.view.Communicate.BlockView;

import org.xutils.DbManager;

public class BlockPresenterImpl implements BlockPresenter {

    Context context;
    BlockModel model;

    BlockView view;

    public BlockPresenterImpl(Context context, BlockView view, DbManager.DaoConfig daoConfig) {
        this.context = context;
        this.view = view;
        model = new BlockModelImpl(this.context, daoConfig);

    }

    @Override
    public void init() {
        model.init();
    }

    @Override
    public void run() {
        // Offline, the list comes straight from readBlocks and no request is made.
        if (new MyNetManager(context).isNetworkAvailable()) {
            getBlocks();
        } else {
            view.setBlockList(model.readBlocks());
            view.setRefresh();
        }
    }

    @Override
    public void getBlocks() {
        model.getBlocks(new MyListener.BaseListener() {
            @Override
            public void onSuccess() {
                // The view never receives fetched data directly; it is redrawn from readBlocks
                // after the fetch succeeds.
                view.setBlockList(model.readBlocks());
                view.setRefresh();
            }

            @Override
            public void onError() {
                // On failure the displayed list is kept and only an error is shown.
                view.answerError();
                view.setRefresh();
            }
        });
    }
}
