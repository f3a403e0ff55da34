/*
 * Puts the details of one calendar event into a MaterialDialog supplied by the caller. bindData
 * inflates a new content view and sets the rendered description, the start time to the minute, and
 * the duration split into hours and minutes. It then stores the dialog so getDialog can return it;
 * getDialog returns null until bindData has run.
 */
package cn.belvitia.kmoodle.tools;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.belvitia.kmoodle.R;
import cn.belvitia.model.db.DB_EVENT;
import cn.belvitia.model.utils.DateUtil;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * 日程详情对话框：在调用方设置好标题的对话框里显示事件说明、开始时间和持续时间
 */
public class EventDialogController {

    Context context;
    MaterialDialog dialog;

    public EventDialogController(Context context) {
        this.context = context;
    }

    public void bindData(MaterialDialog dialog, DB_EVENT event) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_event, null);
        TextView description = (TextView) view.findViewById(R.id.event_description);
        TextView start = (TextView) view.findViewById(R.id.event_start);
        TextView duration = (TextView) view.findViewById(R.id.event_duration);

        // The description is Moodle HTML.
        description.setText(Html.fromHtml(event.getDescription()));
        start.setText("开始时间：" + DateUtil.transformMoodleToTimeByUsers(event.getTimestart(), "yyyy-MM-dd HH:mm"));
        // timeduration is in seconds, e.g. 5400 shows "1小时30分钟".
        long minutes = event.getTimeduration() / 60;
        // Integer division drops leftover seconds, e.g. 5430 seconds is 90 minutes and shows
        // "1小时30分钟". Hours are not split into days, so 90000 seconds shows "25小时0分钟".
        duration.setText("持续时间：" + (minutes / 60) + "小时" + (minutes % 60) + "分钟");

        dialog.setContentView(view);
        this.dialog = dialog;
    }

    public MaterialDialog getDialog() {
        return dialog;
    }
}
