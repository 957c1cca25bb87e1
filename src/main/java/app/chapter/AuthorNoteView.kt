/*
 * Shows an author's note card with avatar, name and details text, colored for the current reading
 * theme, and forwards taps on the card to an AuthorNoteListener. getRootView inflates the views
 * once. updateTheme, bindAuthor and onClick all return early until that has happened, so
 * getRootView must be called before them.
 */
package app.chapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dj.sevenRead.R
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.extension.view.CircleImageView

class AuthorNoteView : View.OnClickListener {

    private lateinit var rootLayout: FrameLayout
    private lateinit var authNoteContainer: ConstraintLayout
    private lateinit var tvAuthNoteTitle: TextView
    private lateinit var ivAuthAvatar: CircleImageView
    private lateinit var tvAuthName: TextView
    private lateinit var tvDetailsTextView: TextView

    var listener: AuthorNoteListener? = null

    private fun inflateViews(context: Context) {
        // The layout is inflated without a parent, and the view kept as the root is the one with
        // id id_root found inside it.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_read_author_note, null)
        rootLayout = view.findViewById(R.id.id_root)
        authNoteContainer = view.findViewById(R.id.id_read_auth_note_container)
        tvAuthNoteTitle = view.findViewById(R.id.tv_auth_note_title)
        ivAuthAvatar = view.findViewById(R.id.iv_auth_avatar)
        tvAuthName = view.findViewById(R.id.tv_auth_name)
        tvDetailsTextView = view.findViewById(R.id.tv_details)
        authNoteContainer.setOnClickListener(this)
    }

    fun getRootView(context: Context): View {
        if (this::rootLayout.isInitialized.not()) {
            inflateViews(context)
        }
        return rootLayout
    }

    fun updateTheme() {
        if (this::rootLayout.isInitialized.not()) {
            return
        }
        // Nothing changes when no theme config is available.
        val config = PluginRely.getCurrentReadThemeConfig() ?: return
        val isNightMode = config.isNightMode
        val titleTextColor: Int
        val authTextColor: Int
        val drawable: Drawable
        if (isNightMode) {
            titleTextColor = 0xff8d8d8d.toInt()
            // The author and details color keeps the title's RGB and replaces only its alpha. At
            // night 0xff8d8d8d becomes 0xc08d8d8d, and by day alpha 140 turns 0xcc000000 into
            // 0x8c000000.
            authTextColor = Color.argb(192, Color.red(titleTextColor), Color.green(titleTextColor), Color.blue(titleTextColor))
            drawable = Util.getShapeRoundBg(0, 0, Util.dipToPixel2(8), 0xff1b1b1b.toInt())
        } else {
            titleTextColor = 0xcc000000.toInt()
            authTextColor = Color.argb(140, Color.red(titleTextColor), Color.green(titleTextColor), Color.blue(titleTextColor))
            drawable = Util.getShapeRoundBg(0, 0, Util.dipToPixel2(8), 0x0d333333)
        }
        // Both themes use a background rounded by 8 dp. Only its fill color differs.
        authNoteContainer.background = drawable
        tvAuthNoteTitle.setTextColor(titleTextColor)
        tvAuthName.setTextColor(authTextColor)
        tvDetailsTextView.setTextColor(authTextColor)
    }

    fun bindAuthor(iconUrl: String?, name: String?, details: String?) {
        if (this::rootLayout.isInitialized.not()) {
            return
        }
        // The colors are refreshed on every bind so that the card matches the theme current at
        // bind time.
        updateTheme()
        PluginRely.loadImage(ivAuthAvatar, iconUrl, 0, 0, null)
        tvDetailsTextView.text = details
        tvAuthName.text = name
    }

    override fun onClick(v: View?) {
        if (PluginRely.inQuickClick()) {
            return
        }
        if (this::rootLayout.isInitialized.not()) {
            return
        }
        when (v) {
            authNoteContainer -> {
                // Only the card container triggers the listener, and nothing happens when no
                // listener is set.
                listener?.onClick()
            }
        }
    }

    interface AuthorNoteListener {
        fun onClick()
    }
}
