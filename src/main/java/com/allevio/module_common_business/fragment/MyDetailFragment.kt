/*
 * Shows the signed-in user's profile fields and offers buttons to edit the profile and copy the
 * user code. initData reads the user from UserInfoManager, onFirstView writes each field into its
 * labelled TextView, and initView wires the two buttons. The uid that newInstance stores in the
 * arguments is never read here.
 */
package com.allevio.module_common_business.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.BaseKaiheiFragment
import com.allevio.module_common_business.R
import com.allevio.module_common_business.activity.UpdateMyDetailActivity
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.model.UserInfoManager
import com.allevio.module_common_business.utils.AppUtil

class MyDetailFragment:BaseKaiheiFragment(){
    companion object {
        var UID = "uid"
            private set

        fun newInstance(uid: Int): MyDetailFragment {
            val args = Bundle()
            args.putSerializable(
                UID,
                uid
            )
            val fragment =
                MyDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }
    /**
     * Stays null until initData runs; every field is read with ?., so a null user or field shows
     * the text "null" after the label.
     */
    var userInfo:UserEntity?=null
    override fun onFirstView() {
        // equals on a null String returns false, so a null user or gender gets the male label, and
        // only "0" gives the female one.
        if (userInfo?.userGender.equals("0")){
            view!!.findViewById<TextView>(R.id.txt_gender)?.setText("性别：女")
        }else{
            view!!.findViewById<TextView>(R.id.txt_gender)?.setText("性别：男")
        }
        view!!.findViewById<TextView>(R.id.txt_age)?.setText("年龄："+userInfo?.userAge)
        // Province and city are joined by a single space after the label.
        view!!.findViewById<TextView>(R.id.txt_area)?.setText("地区："+userInfo?.userProvince+" "+userInfo?.userCity)
        view!!.findViewById<TextView>(R.id.txt_constellation)?.setText("星座："+userInfo?.userConstellation)
        view!!.findViewById<TextView>(R.id.txt_occupation)?.setText("职业："+userInfo?.userOccupation)
        view!!.findViewById<TextView>(R.id.txt_hobby)?.setText("兴趣："+userInfo?.userHobby)
        view!!.findViewById<TextView>(R.id.txt_intro)?.setText("个性签名："+userInfo?.userMemo)
        view!!.findViewById<TextView>(R.id.txt_id).setText("ID："+userInfo?.userCode)
    }

    override fun initData() {
        // Read once here; onFirstView only shows this snapshot.
        userInfo=UserInfoManager.INSTANCE.readUserVo()
    }

    override fun getLayoutId(): Int {
        return R.layout.chat_fragment_my_detail
    }

    override fun initView(view: View?) {
        // The click opens UpdateMyDetailActivity using the host activity as the context.
        this.view!!.findViewById<Button>(R.id.btn_update).setOnClickListener {
            NavRouter.getInstance().toActivity(mActivityCtx, UpdateMyDetailActivity::class.java).setUp()
        }
        this.view!!.findViewById<TextView>(R.id.txt_copy).setOnClickListener {
            // Copies the userCode shown in txt_id. A null userInfo copies the text
            // "null".
            AppUtil.copy(mActivityCtx,userInfo?.userCode.toString())
        }
    }
}
