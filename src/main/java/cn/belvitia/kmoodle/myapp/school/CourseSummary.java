/*
 * Shows one course's summary screen. It reads a course record passed as JSON in the launching
 * intent, hands it to a presenter, and draws whatever the presenter calls back with. The
 * presenter's callbacks fill two WebViews with overview and structure HTML and choose, from a
 * status code, which of the enroll and study buttons can be used. Enrolling goes through the
 * presenter behind a progress dialog, and studying opens CourseContent with the same record. The
 * overview and structure panels start at a fixed pixel height and toggle to full height, tracked
 * by two flags that the back key also reads.
 */
package cn.belvitia.kmoodle.myapp.school;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belvitia.kmoodle.R;
import cn.belvitia.kmoodle.application.BaseXActivity;
import cn.belvitia.kmoodle.application.MyApplication;
import cn.belvitia.model.db.DB_COURSE_CONTENT;
import cn.belvitia.model.db.DB_COURSE_SUMMARY;
import cn.belvitia.model.entity.net.CourseContentEntity;
import cn.belvitia.model.utils.GsonJson;
import cn.belvitia.presenter.action.SchoolAction.CourseSummaryPresenter;
import cn.belvitia.presenter.action.SchoolAction.CourseSummaryPresenterImpl;
import cn.belvitia.view.SchoolAction.CourseSummaryView;

import com.andexert.library.RippleView;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 课程详情页,包括课程概览activity
 * Presenter:为CourseSummaryPresenter类的实例化对象
 */
@ContentView(R.layout.activity_course_summary)
public class CourseSummary extends BaseXActivity implements CourseSummaryView,AppBarLayout.OnOffsetChangedListener{

    @ViewInject(R.id.toolbar)
    Toolbar toolbar;
    @ViewInject(R.id.toolbar_layout)
    CollapsingToolbarLayout toolbarLayout;
    @ViewInject(R.id.course_icon)
    ImageView course_icon;
    @ViewInject(R.id.appBarLayout)
    AppBarLayout appBarLayout;
    @ViewInject(R.id.card_enroll)
    CardView card_enroll;
    @ViewInject(R.id.card_learning)
    CardView card_learning;
    @ViewInject(R.id.overview_layout)
    LinearLayout overview_layout;
    @ViewInject(R.id.structure_layout)
    LinearLayout structure_layout;
    @ViewInject(R.id.learning_btn)
    Button learning_btn;
    @ViewInject(R.id.enroll_btn)
    Button enroll_btn;
    @ViewInject(R.id.course_overview)
    WebView course_overview;
    @ViewInject(R.id.course_overview_expand)
    TextView overview_expand;
    @ViewInject(R.id.course_structur_expand)
    TextView structure_expand;
    @ViewInject(R.id.course_structure)
    WebView course_structure;
    @ViewInject(R.id.ripple_learning)
    RippleView ripple_learning;
    @ViewInject(R.id.ripple_enroll)
    RippleView ripple_enroll;
    @ViewInject(R.id.fab_star)
    FloatingActionButton fab_star;
    @ViewInject(R.id.fab_share)
    FloatingActionButton fab_share;
    @ViewInject(R.id.fab_menu)
    FloatingActionsMenu fab_menu;
    /**
     * True while the overview panel is at full height; its toggle listener flips it and
     * onBackPressed clears it.
     */
    boolean overview_flag=false;
    /**
     * Same role as overview_flag, for the structure panel.
     */
    boolean structrue_flag=false;
    CourseSummaryPresenter presenter;
    /**
     * Course record parsed from the intent in initView; the share text, the study button and
     * refresh all read it.
     */
    DB_COURSE_SUMMARY entity;
    /**
     * Created once in bindView and reused for every enrol attempt; the presenter shows and hides
     * it through showDialog and hideDialog.
     */
    Dialog enrol_dialog;
    @Override
    public void initWindow() {
        super.initWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void bindView() {
        super.bindView();
        fab_star.setSize(FloatingActionButton.SIZE_MINI);
        fab_share.setSize(FloatingActionButton.SIZE_MINI);
        // Both WebViews decode text as UTF-8, the same charset passed to loadDataWithBaseURL in
        // showCourseStructure.
        course_overview.getSettings().setDefaultTextEncodingName("utf-8");
        course_structure.getSettings().setDefaultTextEncodingName("utf-8");
        // Scrollbars sit outside the content padding and do not overlay the page text.
        course_overview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);
        course_structure.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);
        course_overview.setVerticalScrollbarOverlay(false);
        course_structure.setVerticalScrollbarOverlay(false);
        // Neither a touch outside nor the back key can close it, so it stays up until hideDialog
        // dismisses it.
        enrol_dialog=new ProgressDialog(CourseSummary.this);
        enrol_dialog.setCanceledOnTouchOutside(false);
        enrol_dialog.setCancelable(false);


    }

    @Override
    public void initView() {
        /**
         * 接收传入的课程简介参数。
         */
        entity= GsonJson.parseJson(this.getIntent().getStringExtra("entity"), DB_COURSE_SUMMARY.class);
        // The presenter gets this activity both as its context and as its view, plus the app-wide
        // database config. operateView and the listeners read entity and presenter, so this method
        // has to run before them.
        presenter=new CourseSummaryPresenterImpl(this,this,((MyApplication)getApplicationContext()).getDaoConfig());
        toolbarLayout.setTitle(entity.getFullname());
    }

    @Override
    public void operateView() {
        // The navigation arrow calls onBackPressed, so it first collapses any expanded panel, just
        // like the back key.
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        course_icon.setTag(entity.getIconurl());
        // Requests a target size of 240x360 from the image loader, so the decoded bitmap is sized
        // for the icon rather than the full source image.
        ImageSize imageSize=new ImageSize(240, 360);
        imageLoader.displayImage(entity.getIconurl(),course_icon,imageSize);
        // All controls stay hidden until the presenter reports back through showCourseStructure
        // and setBtn.
        fab_menu.setVisibility(View.INVISIBLE);
        enroll_btn.setVisibility(View.INVISIBLE);
        learning_btn.setVisibility(View.INVISIBLE);
        card_enroll.setVisibility(View.INVISIBLE);
        card_learning.setVisibility(View.INVISIBLE);
        // Starts loading the course; the results arrive through the CourseSummaryView callbacks
        // below.
        presenter.run(entity);
        fab_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the course page address built from the course id, followed by a line
                // naming the course's short name.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://lms.example/course/view.php?id=" + entity.getId() + "\n"+"关于"+entity.getShortname()+"的信息");
                sendIntent.setType("text/plain");
                // createChooser shows the app picker on every share instead of using a default
                // app.
                startActivity(Intent.createChooser(sendIntent, "请选择"));
            }
        });
        fab_star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starring only shows a toast; nothing is stored.
                Toast.makeText(getApplicationContext(),"收藏功能",Toast.LENGTH_SHORT).show();
            }
        });
        ripple_enroll.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                    // setBtn enables or disables ripple_enroll together with the enroll button,
                    // and only status 3 enables it.
                    presenter.enrol();
            }
        });
        ripple_learning.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Intent intent=new Intent();
                intent.setClass(getApplicationContext(),CourseContent.class);
                // Uses the same "entity" key and Gson JSON form that initView reads, so the
                // receiving screen gets the full record.
                intent.putExtra("entity",new Gson().toJson(entity));
                startActivity(intent);
            }
        });
    }

    /**
     * Intentionally empty; no error is shown to the user.
     */
    @Override
    public void answerError() {

    }

    @Override
    public void showCourseStructure(DB_COURSE_CONTENT db_course_content) {
        // The overview arrives as JSON and is parsed into CourseContentEntity, while the structure
        // is already HTML and is loaded as is.
        CourseContentEntity overview=GsonJson.parseJson(db_course_content.getOverView(),CourseContentEntity.class);
        // A null or empty summary is replaced with a placeholder heading and note, so the panel is
        // never left blank.
        if(overview.getSummary()==null||overview.getSummary().equals("")) {
            // The asset base URL makes relative references in the HTML resolve against the app's
            // assets folder.
            course_overview.loadDataWithBaseURL("file:///android_asset/", "<h3 style=\"font-size: 16px\">课程概述</h3><p>这个作者很懒，什么也没留下</p>", "text/html", "utf-8", null);
        }else{
            course_overview.loadDataWithBaseURL("file:///android_asset/", overview.getSummary(), "text/html", "utf-8", null);
        }
        course_structure.loadDataWithBaseURL("file:///android_asset/",db_course_content.getStructurehtml(),"text/html","utf-8",null);
        // The floating menu appears only once content has been loaded.
        fab_menu.setVisibility(View.VISIBLE);
    }

    /**
     * 根据不同的状态设置选课和学习按钮的状态
     * @param courseStatus 课程状态
     */
    @Override
    public void setBtn(Integer courseStatus) {
        card_enroll.setVisibility(View.VISIBLE);
        card_learning.setVisibility(View.VISIBLE);
        learning_btn.setVisibility(View.VISIBLE);
        enroll_btn.setVisibility(View.VISIBLE);
        // Trace: 3 gives a white, enabled enroll button and a grey study button; 1 shows the
        // enrolled label with only study enabled; -1, 0 and 2 disable both buttons and differ only
        // in the enroll label. Any other value makes the cards visible but leaves the earlier text
        // and enabled state.
        switch (courseStatus){
            case -1:
                enroll_btn.setText("选课");
                enroll_btn.setTextColor(Color.GRAY);
                enroll_btn.setEnabled(false);
                ripple_enroll.setEnabled(false);
                learning_btn.setText("学习");
                learning_btn.setTextColor(Color.GRAY);
                learning_btn.setEnabled(false);
                ripple_learning.setEnabled(false);
                break;
            case 0:
                enroll_btn.setText("选课(未登录)");
                enroll_btn.setTextColor(Color.GRAY);
                enroll_btn.setEnabled(false);
                ripple_enroll.setEnabled(false);
                learning_btn.setText("学习");
                learning_btn.setTextColor(Color.GRAY);
                learning_btn.setEnabled(false);
                ripple_learning.setEnabled(false);
                break;
            case 1:
                enroll_btn.setText("已选课");
                enroll_btn.setTextColor(Color.GRAY);
                enroll_btn.setEnabled(false);
                ripple_enroll.setEnabled(false);
                learning_btn.setText("学习");
                learning_btn.setTextColor(Color.WHITE);
                learning_btn.setEnabled(true);
                ripple_learning.setEnabled(true);
                break;
            case 2:
                enroll_btn.setText("不可选课");
                enroll_btn.setTextColor(Color.GRAY);
                enroll_btn.setEnabled(false);
                ripple_enroll.setEnabled(false);
                learning_btn.setText("学习");
                learning_btn.setTextColor(Color.GRAY);
                learning_btn.setEnabled(false);
                ripple_learning.setEnabled(false);
                break;
            case 3:
                enroll_btn.setText("选课");
                enroll_btn.setTextColor(Color.WHITE);
                enroll_btn.setEnabled(true);
                ripple_enroll.setEnabled(true);
                learning_btn.setText("学习");
                learning_btn.setTextColor(Color.GRAY);
                learning_btn.setEnabled(false);
                ripple_learning.setEnabled(false);
                break;
        }
    }

    @Override
    public void refresh() {
        // Reruns the same load as operateView, so the content and button states are rebuilt from
        // the presenter's fresh callbacks.
        presenter.run(entity);
    }

    @Override
    public void showDialog() {
        enrol_dialog.setTitle("正在选课");
        // The title is set on each call, just before showing, so the dialog always reads the
        // enrolling text.
        enrol_dialog.show();
    }

    @Override
    public void hideDialog() {
        enrol_dialog.dismiss();
    }

    @Override
    public void showEnrolFailed() {
        Toast.makeText(getApplicationContext(),"选课失败",Toast.LENGTH_SHORT).show();
    }


    @Override
    public void initLayoutHeight() {
        // The toggles stay hidden until the presenter calls setOverviewExpand or
        // setStructureExpand. The panels start at 200 and 400 pixels, since LayoutParams heights
        // are in pixels.
        overview_expand.setVisibility(View.GONE);
        structure_expand.setVisibility(View.GONE);
        ViewGroup.LayoutParams params_o=overview_layout.getLayoutParams();
        params_o.width= ViewGroup.LayoutParams.MATCH_PARENT;
        params_o.height=200;
        overview_layout.setLayoutParams(params_o);
        ViewGroup.LayoutParams params_s=structure_layout.getLayoutParams();
        params_s.width=ViewGroup.LayoutParams.MATCH_PARENT;
        params_s.height=400;
        structure_layout.setLayoutParams(params_s);
    }

    @Override
    public void setOverviewExpand() {
        // Each call sets a new click listener, which replaces any earlier one.
        overview_expand.setVisibility(View.VISIBLE);
        overview_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between the 200-pixel collapsed height and MATCH_PARENT, and changes
                // the label to match; the flag records which height is in effect.
                if(overview_flag){
                    overview_flag=false;
                    overview_expand.setText("点击展开");
                    ViewGroup.LayoutParams params_o=overview_layout.getLayoutParams();
                    params_o.width= ViewGroup.LayoutParams.MATCH_PARENT;
                    params_o.height=200;
                    overview_layout.setLayoutParams(params_o);
                }else{
                    overview_flag=true;
                    overview_expand.setText("点击收起");
                    ViewGroup.LayoutParams params_o=overview_layout.getLayoutParams();
                    params_o.width= ViewGroup.LayoutParams.MATCH_PARENT;
                    params_o.height=ViewGroup.LayoutParams.MATCH_PARENT;
                    overview_layout.setLayoutParams(params_o);
                }
            }
        });
    }

    @Override
    public void setStructureExpand() {
        structure_expand.setVisibility(View.VISIBLE);
        structure_expand.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Collapsing returns the structure panel to 450 pixels, and onBackPressed uses the
            // same height.
            if(structrue_flag){
                structrue_flag=false;
                structure_expand.setText("点击展开");
                ViewGroup.LayoutParams params_s=structure_layout.getLayoutParams();
                params_s.width= ViewGroup.LayoutParams.MATCH_PARENT;
                params_s.height=450;
                structure_layout.setLayoutParams(params_s);}

            else{
                structrue_flag=true;
                structure_expand.setText("点击收起");
                ViewGroup.LayoutParams params_s=structure_layout.getLayoutParams();
                params_s.width= ViewGroup.LayoutParams.MATCH_PARENT;
                params_s.height=ViewGroup.LayoutParams.MATCH_PARENT;
                structure_layout.setLayoutParams(params_s);
            }
        }
    });
    }

    @Override
    public void onBackPressed() {
        // Captured before the flags are cleared below. Without it, the final check would always
        // see false and would leave the screen even when back had only collapsed a panel.
        boolean expanded = overview_flag || structrue_flag;
        if(overview_flag){
            overview_flag=false;
            overview_expand.setText("点击展开");
            ViewGroup.LayoutParams params_o=overview_layout.getLayoutParams();
            params_o.width= ViewGroup.LayoutParams.MATCH_PARENT;
            params_o.height=200;
            overview_layout.setLayoutParams(params_o);
        }
        if(structrue_flag){
            structrue_flag=false;
            structure_expand.setText("点击展开");
            ViewGroup.LayoutParams params_s=structure_layout.getLayoutParams();
            params_s.width= ViewGroup.LayoutParams.MATCH_PARENT;
            params_s.height=450;
            structure_layout.setLayoutParams(params_s);
        }
        // Back collapses any expanded section, and leaves the screen only when none was expanded.
        if (!expanded) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys both WebViews to release their resources, detaches the offset listener added in
        // onResume, and lets the presenter clean up.
        course_structure.destroy();
        course_overview.destroy();
        appBarLayout.removeOnOffsetChangedListener(this);
        presenter.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume, so the floating menu follows app bar scrolling while the
        // screen is visible.
        appBarLayout.addOnOffsetChangedListener(this);
    }

    /**
     * 当 AppBarLayout 隐藏时隐藏右下角悬浮按钮，反之显示
     * @param appBarLayout
     * @param verticalOffset
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Threshold in pixels. verticalOffset is 0 when the bar is fully expanded and grows
        // negative as it collapses, so -300 hides the menu (-300 ≤ -240) and -100 shows it again.
        int offset=240;

        if(verticalOffset<=-offset){
            fab_menu.setVisibility(View.GONE);
        }else{
            fab_menu.setVisibility(View.VISIBLE);
        }
    }


}
