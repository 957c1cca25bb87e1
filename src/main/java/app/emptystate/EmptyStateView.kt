/*
 * Builds an empty-state panel in code: a centred vertical LinearLayout holding an icon, a message
 * and a tappable button. They are added in that order, so they stack top to bottom. The
 * constructor sets defaults for all three, and the public setters only replace the icon, the texts
 * or the click handler of those existing views.
 */
package app.emptystate

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dj.sevenRead.R
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.Util

class EmptyStateView(context: Context) : LinearLayout(context) {

    private val icon: ImageView
    private val tv_message: TextView
    private val tv_Btn: TextView

    init {
        this.setOrientation(LinearLayout.VERTICAL)
        this.setGravity(Gravity.CENTER)

        icon = ImageView(context)
        icon.setImageResource(R.drawable.ic_empty)
        // The icon is 150x100 dp with a 16 dp gap below it, and every size in this view goes
        // through Util.dipToPixel2.
        var params2 = LinearLayout.LayoutParams(Util.dipToPixel2(150), Util.dipToPixel2(100))
        params2.bottomMargin = Util.dipToPixel2(16)
        icon.setLayoutParams(
            params2
        )
        this.addView(icon)

        tv_message = TextView(context)
        tv_message.setText("暂时没有看剧记录~")
        tv_message.setTextColor(PluginRely.getColor(R.color.color_59000000))
        tv_message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        val params1 = LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        // Because the width is wrap-content, the centred gravity set on the text only shows when
        // the message wraps onto several lines.
        params1.bottomMargin = Util.dipToPixel2(32)
        tv_message.setLayoutParams(
            params1
        )
        tv_message.gravity = Gravity.CENTER
        this.addView(tv_message)

        tv_Btn = TextView(context)
        tv_Btn.setGravity(Gravity.CENTER)
        tv_Btn.setText("去找剧")
        tv_Btn.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20).toFloat(), Color.parseColor("#FFFFD76E")))
        tv_Btn.setTextColor(PluginRely.getColor(R.color.color_FF000000))
        tv_Btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)

        val params = LinearLayout.LayoutParams(Util.dipToPixel2(240), Util.dipToPixel2(40))
        tv_Btn.setLayoutParams(
            params
        )
        this.addView(tv_Btn)
    }

    fun setButtonText(text: String) {
        tv_Btn.setText(text)
    }

    fun setIconResource(resid: Int) {
        icon.setImageResource(resid)
    }

    /**
     * Only the button gets the listener; taps on the icon, the message or the rest of the panel
     * are not handled here.
     */
    fun setActionClickListener(click: View.OnClickListener) {
        tv_Btn.setOnClickListener(click)
    }

    fun setMessage(message: String) {
        tv_message.setText(message)
    }
}
