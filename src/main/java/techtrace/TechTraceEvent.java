/*
 * An immutable trace event: the name goes to AbsTechTrace, and step, detail, cost, code and count
 * are set once in the constructor and read as public fields.
 */
package techtrace;

import com.torbedor.app.tech.trace.api.AbsTechTrace;

/** One step of a launch flow as a technical event. */
public class TechTraceEvent extends AbsTechTrace {

    public final String step;
    public final String detail;
    public final String cost;
    public final int code;
    public final int count;

    public TechTraceEvent(String eventName, String step, String detail, String cost, int code, int count) {
        super(eventName);
        this.step = step;
        this.detail = detail;
        this.cost = cost;
        this.code = code;
        this.count = count;
    }
}
