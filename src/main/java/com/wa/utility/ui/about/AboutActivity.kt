package com.wa.utility.ui.about

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import com.wa.utility.R
import com.wa.utility.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity:BaseActivity(),View.OnClickListener {

    /**
     * Called when the activity is starting.
     * Here, arguments are initialized and layout is set.
     *
     * @param savedInstanceState if the activity is being re-initialized after
     * previously being shut down then this Bundle contains the data it most
     * recently supplied in [.onSaveInstanceState]. Otherwise it is null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        // init shows ivBack before onClickListner attaches its click handler.
        init()
        onClickListner()
    }

    /**
     * onClick listener of view
     */
    private fun onClickListner() {
        ivBack.setOnClickListener(this)
    }

    /**
     * init function
     */
    fun init(){
        try {
            tvTitle.setText(getString(R.string.about_app));
            ivBack.visibility =View.VISIBLE
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Called when a view has been clicked.
     *
     * @param view The view that was clicked.
     */
    override fun onClick(view: View?) {
        // A null view fails this id check and is ignored.
        if (view?.id==R.id.ivBack){
            onBackPressed()
        }
    }

    /**
     * Called when the user presses the back key; the activity is
     * finished through [onForwordClick].
     */
    override fun onBackPressed() {
        // finish runs only inside the onForwordClick callback, so both the back key and ivBack
        // leave this screen through it.
        onForwordClick { finish() }
    }
}
