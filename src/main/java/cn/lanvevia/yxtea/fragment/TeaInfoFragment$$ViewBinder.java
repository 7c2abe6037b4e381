/*
 * Connects a TeaInfoFragment to the widgets of its inflated profile layout, and later lets go of
 * them. bind walks a fixed list of resource ids. For each id it finds the view under source and
 * stores it, cast to the declared type, in the matching field of the target. unbind sets each of
 * those same fields back to null. The fragment reaches these methods through ButterKnife.bind in
 * onCreateView and ButterKnife.unbind in onDestroyView, so the fields hold views only between
 * those two calls.
 */
package cn.lanvevia.yxtea.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cn.lanvevia.yxtea.R;

/**
 * T is bounded by TeaInfoFragment so the binder can write that fragment's fields directly. Those
 * fields have no access modifier, so this class only works while it sits in the same package as
 * the fragment.
 */
public class TeaInfoFragment$$ViewBinder<T extends TeaInfoFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root view that the fragment passed to ButterKnife.bind, and finder decides how
   * ids are looked up under it. Every statement pair below repeats the same find-then-cast step
   * for one field, and all of them run before the fragment calls initView.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Scratch holder reused for every lookup; only the cast result is kept on the target.
    View view;
    // The quoted text names the field in the error raised when the id is not in the layout. A
    // layout that drops any of these ids therefore makes the whole bind fail here, instead of
    // leaving that field null.
    view = finder.findRequiredView(source, R.id.action_back, "field 'actionBack'");
    // castView checks the found view against the field's declared type, ImageView in the case of
    // actionBack. A view of another class also fails the bind, and the error names the same field.
    target.actionBack = finder.castView(view, R.id.action_back, "field 'actionBack'");
    view = finder.findRequiredView(source, R.id.action_title, "field 'actionTitle'");
    target.actionTitle = finder.castView(view, R.id.action_title, "field 'actionTitle'");
    view = finder.findRequiredView(source, R.id.tea_logo, "field 'teaLogo'");
    target.teaLogo = finder.castView(view, R.id.tea_logo, "field 'teaLogo'");
    view = finder.findRequiredView(source, R.id.click_logo, "field 'clickLogo'");
    target.clickLogo = finder.castView(view, R.id.click_logo, "field 'clickLogo'");
    view = finder.findRequiredView(source, R.id.tv_tea_name, "field 'tvTeaName'");
    target.tvTeaName = finder.castView(view, R.id.tv_tea_name, "field 'tvTeaName'");
    view = finder.findRequiredView(source, R.id.click_name, "field 'clickName'");
    target.clickName = finder.castView(view, R.id.click_name, "field 'clickName'");
    view = finder.findRequiredView(source, R.id.tv_tea_sex, "field 'tvTeaSex'");
    target.tvTeaSex = finder.castView(view, R.id.tv_tea_sex, "field 'tvTeaSex'");
    view = finder.findRequiredView(source, R.id.click_sex, "field 'clickSex'");
    target.clickSex = finder.castView(view, R.id.click_sex, "field 'clickSex'");
    view = finder.findRequiredView(source, R.id.tv_tea_age, "field 'tvTeaAge'");
    target.tvTeaAge = finder.castView(view, R.id.tv_tea_age, "field 'tvTeaAge'");
    view = finder.findRequiredView(source, R.id.click_age, "field 'clickAge'");
    target.clickAge = finder.castView(view, R.id.click_age, "field 'clickAge'");
    // tv_tea_phone is bound without a paired click row, unlike its neighbours, so the phone text
    // is display-only on this screen.
    view = finder.findRequiredView(source, R.id.tv_tea_phone, "field 'tvTeaPhone'");
    target.tvTeaPhone = finder.castView(view, R.id.tv_tea_phone, "field 'tvTeaPhone'");
    view = finder.findRequiredView(source, R.id.tv_tea_guowang, "field 'tvTeaGuowang'");
    target.tvTeaGuowang = finder.castView(view, R.id.tv_tea_guowang, "field 'tvTeaGuowang'");
    view = finder.findRequiredView(source, R.id.click_guowang, "field 'clickGuowang'");
    target.clickGuowang = finder.castView(view, R.id.click_guowang, "field 'clickGuowang'");
    view = finder.findRequiredView(source, R.id.tv_tea_album, "field 'tvTeaAlbum'");
    target.tvTeaAlbum = finder.castView(view, R.id.tv_tea_album, "field 'tvTeaAlbum'");
    view = finder.findRequiredView(source, R.id.click_album, "field 'clickAlbum'");
    target.clickAlbum = finder.castView(view, R.id.click_album, "field 'clickAlbum'");
    view = finder.findRequiredView(source, R.id.tv_tea_xueli, "field 'tvTeaXueli'");
    target.tvTeaXueli = finder.castView(view, R.id.tv_tea_xueli, "field 'tvTeaXueli'");
    view = finder.findRequiredView(source, R.id.click_xueli, "field 'clickXueli'");
    target.clickXueli = finder.castView(view, R.id.click_xueli, "field 'clickXueli'");
    view = finder.findRequiredView(source, R.id.tv_tea_school, "field 'tvTeaSchool'");
    target.tvTeaSchool = finder.castView(view, R.id.tv_tea_school, "field 'tvTeaSchool'");
    view = finder.findRequiredView(source, R.id.click_school, "field 'clickSchool'");
    target.clickSchool = finder.castView(view, R.id.click_school, "field 'clickSchool'");
    view = finder.findRequiredView(source, R.id.tv_tea_zhuanye, "field 'tvTeaZhuanye'");
    target.tvTeaZhuanye = finder.castView(view, R.id.tv_tea_zhuanye, "field 'tvTeaZhuanye'");
    view = finder.findRequiredView(source, R.id.click_zhuanye, "field 'clickZhuanye'");
    target.clickZhuanye = finder.castView(view, R.id.click_zhuanye, "field 'clickZhuanye'");
    view = finder.findRequiredView(source, R.id.tv_tea_major, "field 'tvTeaMajor'");
    target.tvTeaMajor = finder.castView(view, R.id.tv_tea_major, "field 'tvTeaMajor'");
    view = finder.findRequiredView(source, R.id.click_major, "field 'clickMajor'");
    target.clickMajor = finder.castView(view, R.id.click_major, "field 'clickMajor'");
    view = finder.findRequiredView(source, R.id.tv_tea_teachage, "field 'tvTeaTeachage'");
    target.tvTeaTeachage = finder.castView(view, R.id.tv_tea_teachage, "field 'tvTeaTeachage'");
    view = finder.findRequiredView(source, R.id.click_teach_age, "field 'clickTeachAge'");
    target.clickTeachAge = finder.castView(view, R.id.click_teach_age, "field 'clickTeachAge'");
    view = finder.findRequiredView(source, R.id.tv_tea_teachtime, "field 'tvTeaTeachtime'");
    target.tvTeaTeachtime = finder.castView(view, R.id.tv_tea_teachtime, "field 'tvTeaTeachtime'");
    view = finder.findRequiredView(source, R.id.click_teach_time, "field 'clickTeachTime'");
    target.clickTeachTime = finder.castView(view, R.id.click_teach_time, "field 'clickTeachTime'");
    view = finder.findRequiredView(source, R.id.tv_tea_area, "field 'tvTeaArea'");
    target.tvTeaArea = finder.castView(view, R.id.tv_tea_area, "field 'tvTeaArea'");
    view = finder.findRequiredView(source, R.id.click_teach_area, "field 'clickTeachArea'");
    target.clickTeachArea = finder.castView(view, R.id.click_teach_area, "field 'clickTeachArea'");
    view = finder.findRequiredView(source, R.id.tv_tea_istea, "field 'tvTeaIstea'");
    target.tvTeaIstea = finder.castView(view, R.id.tv_tea_istea, "field 'tvTeaIstea'");
    view = finder.findRequiredView(source, R.id.click_is_teach, "field 'clickIsTeach'");
    target.clickIsTeach = finder.castView(view, R.id.click_is_teach, "field 'clickIsTeach'");
    view = finder.findRequiredView(source, R.id.tv_tea_shenfenrenzheng, "field 'tvTeaShenfenrenzheng'");
    target.tvTeaShenfenrenzheng = finder.castView(view, R.id.tv_tea_shenfenrenzheng, "field 'tvTeaShenfenrenzheng'");
    view = finder.findRequiredView(source, R.id.click_fuze_renzheng, "field 'clickFuzeRenzheng'");
    target.clickFuzeRenzheng = finder.castView(view, R.id.click_fuze_renzheng, "field 'clickFuzeRenzheng'");
    view = finder.findRequiredView(source, R.id.tv_tea_xuelirenzheng, "field 'tvTeaXuelirenzheng'");
    target.tvTeaXuelirenzheng = finder.castView(view, R.id.tv_tea_xuelirenzheng, "field 'tvTeaXuelirenzheng'");
    view = finder.findRequiredView(source, R.id.click_xueli_renzheng, "field 'clickXueliRenzheng'");
    target.clickXueliRenzheng = finder.castView(view, R.id.click_xueli_renzheng, "field 'clickXueliRenzheng'");
    view = finder.findRequiredView(source, R.id.tv_tea_zhuanyerenzheng, "field 'tvTeaZhuanyerenzheng'");
    target.tvTeaZhuanyerenzheng = finder.castView(view, R.id.tv_tea_zhuanyerenzheng, "field 'tvTeaZhuanyerenzheng'");
    view = finder.findRequiredView(source, R.id.click_zhuanye_renzheng, "field 'clickZhuanyeRenzheng'");
    target.clickZhuanyeRenzheng = finder.castView(view, R.id.click_zhuanye_renzheng, "field 'clickZhuanyeRenzheng'");
    view = finder.findRequiredView(source, R.id.tv_tea_teacherrenzheng, "field 'tvTeaTeacherrenzheng'");
    target.tvTeaTeacherrenzheng = finder.castView(view, R.id.tv_tea_teacherrenzheng, "field 'tvTeaTeacherrenzheng'");
    view = finder.findRequiredView(source, R.id.click_teacher_renzheng, "field 'clickTeacherRenzheng'");
    target.clickTeacherRenzheng = finder.castView(view, R.id.click_teacher_renzheng, "field 'clickTeacherRenzheng'");
  }

  /**
   * Clears every reference that bind set, so the fragment stops holding the old widget tree. Any
   * of these fields read after this call is null until bind runs again.
   */
  @Override public void unbind(T target) {
    // The order follows bind. Nulling a field only drops this reference; the views stay in
    // whatever tree still holds them.
    target.actionBack = null;
    target.actionTitle = null;
    target.teaLogo = null;
    target.clickLogo = null;
    target.tvTeaName = null;
    target.clickName = null;
    target.tvTeaSex = null;
    target.clickSex = null;
    target.tvTeaAge = null;
    target.clickAge = null;
    target.tvTeaPhone = null;
    target.tvTeaGuowang = null;
    target.clickGuowang = null;
    target.tvTeaAlbum = null;
    target.clickAlbum = null;
    target.tvTeaXueli = null;
    target.clickXueli = null;
    target.tvTeaSchool = null;
    target.clickSchool = null;
    target.tvTeaZhuanye = null;
    target.clickZhuanye = null;
    target.tvTeaMajor = null;
    target.clickMajor = null;
    target.tvTeaTeachage = null;
    target.clickTeachAge = null;
    target.tvTeaTeachtime = null;
    target.clickTeachTime = null;
    target.tvTeaArea = null;
    target.clickTeachArea = null;
    target.tvTeaIstea = null;
    target.clickIsTeach = null;
    target.tvTeaShenfenrenzheng = null;
    target.clickFuzeRenzheng = null;
    target.tvTeaXuelirenzheng = null;
    target.clickXueliRenzheng = null;
    target.tvTeaZhuanyerenzheng = null;
    target.clickZhuanyeRenzheng = null;
    target.tvTeaTeacherrenzheng = null;
    target.clickTeacherRenzheng = null;
  }
}
