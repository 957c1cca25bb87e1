package eventreport;

import com.torbedor.app.tech.trace.api.AbsTechTrace;

/** A task's result as a technical event: task name, result, remark and code (-1 with a remark). */
public class EventReport extends AbsTechTrace {

    public final String result;
    public final String remark;
    public final int code;

    public EventReport(String task, String result, String remark, int code) {
        super(task);
        this.result = result;
        this.remark = remark;
        this.code = code;
    }
}
