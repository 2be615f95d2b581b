/*
 * Holds one merchant's account profile as a single immutable value: identity and contact data, VIP
 * and super-VIP status, settlement card, business license details, shop images and a verification
 * status. The data class supplies value-based equality and copy for every field, and Serializable
 * lets the whole profile be written out and restored as one object.
 */
package com.galbevo.commonbusiness.entity

import com.galbevo.commonbase.entity.CommonEnum

import java.io.Serializable

/**
 * Every property is a non-null val with no default, so any constructor call must supply all of
 * them. Java serialization also needs the CommonEnum type used for level, source, status and
 * merchantType to be serializable, or writing the object throws NotSerializableException.
 */
data class MerchantInfo(
    val code: String,//返回码
    val idCardNo: String,
    val isBind: Boolean,
    val isVip: Boolean,
    val isCouponUser: Boolean,
    val level: CommonEnum,
    val merchantId: String,
    val merchantName: String,//用户名称
    val phone: String,
    val registerTime: String,
    val expirateRemark: String,//vip到期描述
    val expirateStatus: Int,//vip到期告知状态
    val realName: String,
    val sn: String,
    val maussNo: String,
    val openMerchantTypeUpgrade: Boolean,//是否展示升级按钮
    val isSuperVip: Boolean,//是否为SVIP
    val isOpenVip: Boolean,//是否开通VIP
    val accountException: Boolean,//账号是否异常
    val isSVipOpenDeduct: Boolean,//超级V客是否开通到期自动续费
    val iSVipChange: Boolean,//是否支持切换超级v客
    val isDualMode: Boolean,  //是否在双模式
    val biometricsFlag: Boolean,//是否支持生物识别
    val isNullPwd: Boolean,//是否为新用户（无登录密码）
    val isAutoRenewal: Boolean, //用户是否，选择自动续费
    val sVipOpenDeductAmount: Long,//服务费
    val sVipOpenDeductName: String,//服务费/年
    val vipValidityPeriod: String,
    val isMandatoryOpenVip: Boolean,  //用户是否期满

    val settleCardNo: String,//结算卡号
    val source: CommonEnum,
    val status: CommonEnum,
    val merchantType: CommonEnum,//个人、企业
    val settleBankName: String,//结算卡名称

    val avatarImgUrl: String,//头像
    val isHistoryOpenVip: Boolean,
    val isSettleEntryOpen: Boolean,
    val isOpenBToC: Boolean,
    val isOpenCToB: Boolean,
    val isHaveScanCode: Boolean,
    val licenseName: String,
    val licenseRegNo: String,
    val shopDoorImg: String,
    val shopPanoramicImg: String,
    val checkoutCounterImg: String,
    val businessLicenseName: String,
    val businessCreditLicensePic: String,
    val businessLicenseNo: String,
    val businessLicenseStartDate: String,
    val businessLicenseEndDate: String,
    val bussinessLicenseAddress: String,
    val bussinessPersonName: String,
    val isForceUpdateCompany3Pictures: Boolean,
    val supply3PicturesFlag: Boolean,
    val tripartiteStatus : Int  // 认证状态
) : Serializable
