/*
 * Lists the course summaries of one category. bindView parses the category from the "entity"
 * extra, sets it as the toolbar title and loads its summaries through the category model into a
 * list. initView shows that list in a RecyclerView whose item clicks open CourseSummary with the
 * chosen summary as JSON. operateView switches on an empty-state message when the list has no
 * items and wires the toolbar's navigation button to back.
 */
package cn.belvitia.kmoodle.myapp.school;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.transition.ChangeImageTransform;
import android.transition.Transition;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import cn.belvitia.kmoodle.R;
import cn.belvitia.kmoodle.application.BaseXActivity;
import cn.belvitia.kmoodle.application.MyApplication;
import cn.belvitia.kmoodle.myAdapter.SchoolCourseAdapter;
import cn.belvitia.model.action.SchoolAction.CategoryModel;
import cn.belvitia.model.action.SchoolAction.CategoryModelImpl;
import cn.belvitia.model.db.DB_COURSE_CATEGORY;
import cn.belvitia.model.db.DB_COURSE_SUMMARY;
import cn.belvitia.model.utils.GsonJson;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_category)
public class CategoryActivity extends BaseXActivity {

    @ViewInject(R.id.toolbar)
    Toolbar toolbar;

    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;

    @ViewInject(R.id.sys_msg)
    FrameLayout sys_msg;

    DB_COURSE_CATEGORY category;
    SchoolCourseAdapter adapter;
    CategoryModel model;
    List<DB_COURSE_SUMMARY> summaries;

    @Override
    public void initWindow() {
        super.initWindow();
            // Shared-element transitions are only set on Lollipop and later; older versions keep
            // the default animation.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                Window window=getWindow();
                Transition transition=new ChangeImageTransform();
                window.setSharedElementEnterTransition(transition);
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void bindView() {
        super.bindView();

        // The "entity" extra must hold category JSON; the model is initialised with that category
        // before any summaries are read.
        category= GsonJson.parseJson(getIntent().getStringExtra("entity"),DB_COURSE_CATEGORY.class);
        toolbar.setTitle(""+category.getName());
        setSupportActionBar(toolbar);

        model=new CategoryModelImpl(this,((MyApplication)getApplicationContext()).getDaoConfig());
        model.init(category);

        // The model's results are copied into a new list. The adapter and the click handler both
        // use this same list, so a position reported by the adapter indexes straight into it.
        summaries=new ArrayList<>();
        summaries.addAll(model.readSummarys());

    }

    @Override
    public void initView() {
        super.initView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        adapter=new SchoolCourseAdapter(this,summaries,R.layout.layout_school_course_item,
                new int[]{R.id.course_icon, R.id.course_name, R.id.course_itemnum, R.id.course_start});

        adapter.setOnItemClickLitener(new SchoolCourseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position,View shared) {
                Intent i=new Intent();
                // The clicked summary is passed on as JSON under the same "entity" key this
                // activity reads.
                i.putExtra("entity",new Gson().toJson(summaries.get(position)));
                i.setClass(getApplicationContext(), CourseSummary.class);
                getString(R.string.trans_img);
                startActivity(i);
            }
        });

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void operateView() {
        super.operateView();
        // The empty-state view reflects only the summaries read in bindView; it is not rechecked
        // later.
        if(adapter.getItemCount()==0){
            sys_msg.setVisibility(View.VISIBLE);
        }else{
            sys_msg.setVisibility(View.GONE);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

}
