/*
 * Holds the addresses of a remote app service as string constants, each built by adding a relative
 * path to BASE_URL, plus two image-host prefixes. It also turns a key-value map into a query
 * string. The constants are fixed once the class is initialized, so all of them follow BASE_URL:
 * changing it moves every address at once. getUrlParamsByMap returns only the joined "key=value"
 * pairs, with no leading "?", so callers put one between an address and its result.
 */
package com.welteria.healthLife.utils;

import java.util.Iterator;
import java.util.Map;

/**
 * Has only static members; callers read the fields and call the helper directly and never need an
 * instance.
 */
public class UrlAccessUtil
{
    /**
     * Ends with a slash, so each path below is written without a leading one. For example,
     * "member/huikui" becomes BASE_URL followed by member/huikui, with exactly one slash between
     * them.
     */
    public static final String BASE_URL = "http://www.health-app.example/app/";

    // 我的服务
    public static final String serviceChargeUrl = BASE_URL + "member/member/invitation";
    /**
     * The list form of the invitation address above. It differs only by the trailing "List", so
     * mixing up the two still gives a valid address but a different endpoint.
     */
    public static final String serviceChargeUrl2 = BASE_URL + "member/member/invitationList";
    /**
     * Same path prefix as the signed-goods group below, whose addresses add /infoList,
     * /productList and /monthInfo to it.
     */
    public static final String productManagerUrl = BASE_URL + "member/member/productManager";
    public static final String rechargeDetailUrl = BASE_URL + "member/member/recharge";
    // 签约商品
    public static final String productManagerUrl2 = BASE_URL + "member/member/productManager/infoList";
    public static final String signedGoodUrl = BASE_URL + "member/member/productManager/productList";
    public static final String performanceQueryUrl = BASE_URL + "member/member/productManager/monthInfo";

    /**
     * Sits directly under member/, not member/member/ like the service addresses above it.
     */
    public static final String capitalUrl = BASE_URL + "member/Xcapital";
    public static final String discountUrl = BASE_URL + "member/XcapitalList";
    // 享受权益
    public static final String rightsInfoUrl = BASE_URL + "member/rightsInfo";
    // 提成/积分
    public static final String pointUrl = BASE_URL + "member/Xpoint";


    // 欢葵推荐
    public static final String huikuiUrl = BASE_URL + "member/huikui";
    /**
     * A separate endpoint from huikuiUrl, though both sit under member/.
     */
    public static final String expandInfoUrl = BASE_URL + "member/expandInfoNew";
    // 我的权益
    public static final String quanyiUrl = BASE_URL + "member/quanyi";
    // 我要开店
    public static final String expandLogUrl = BASE_URL + "member/member/expandLog";
    /**
     * No member/ prefix; rightExchangeUrl further down adds member/ to the same last segment, so
     * the two are distinct addresses.
     */
    public static final String buyBackUrl = BASE_URL + "buyBack";
    /**
     * A code-generation endpoint under member/order; generateCodeUrl and transferVerifyUrl are
     * separate code endpoints with their own paths.
     */
    public static final String payCodeUrl = BASE_URL + "member/order/zgjkyGenerateCode";
    // 提现
    public static final String transferUrl=BASE_URL+"member/withdrawal/save";
    // 股权
    public static final String stockRecordUrl = BASE_URL + "member/XstockRecordInfo";
    /**
     * A top-level path, unlike exchangeProjectUrl, which sits under member/.
     */
    public static final String exchangeUrl = BASE_URL + "exchange";
    public static final String xPointV2Url = BASE_URL + "member/XpointV2";
    public static final String rightExchangeUrl = BASE_URL + "member/buyBack";
    public static final String exchangeProjectUrl = BASE_URL + "member/exchangeProject";
    // 股权详情
    public static final String stockUrl = BASE_URL + "XstockInfo";
    // 意见反馈
    public static final String optionUrl = BASE_URL + "option";

    // 阅读
    public static final String readUrl = BASE_URL + "read";
    // 关于我们
    public static final String companyUrl = BASE_URL + "XcompanyInfo";
    // 朋友列表

    public static final String friendListUrl = BASE_URL + "member/member/invitationFriend";




    // 固定的文件：小图的url
    public static final String SMALL_IMG_URL = "https://img11.360buyimg.com/n7/";
    // 固定的文件：大图的url
    public static final String BIG_IMG_URL =  "http://img14.360buyimg.com/n1/s410x410_";

    // 发送短信验证码
    public static final String sendSmsUrl = BASE_URL + "sms/zgjkysend";
    // 注册接口
    public static final String registUrl = BASE_URL + "register/submit";

    // 验证码是否一致
    public static final String validateSmsUrl = BASE_URL + "sms/validate";
    /**
     * Shares the login/ prefix with loginUrl and checkLoginUrl but is its own endpoint.
     */
    public static final String getUserUrl = BASE_URL + "login/get_member";
    // 登陆接口
    public static final String loginUrl = BASE_URL + "login/submit";
    /**
     * A top-level path with nothing after it, unlike the login/ addresses.
     */
    public static final String logoutUrl = BASE_URL + "logout";

    // 密码是否为当前用户
    public static final String checkLoginUrl = BASE_URL + "login/check";
    // 检测手机
    public static final String checkPhoneUrl = BASE_URL + "password/checkPhone";
    // 重置密码
    public static final String resetPwdUrl = BASE_URL + "password/reset";

    // 验证网点区域
    public static final String checkMobileUrl = BASE_URL + "register/check_mobile";
    // 验证推荐码
    public static final String checkCodeUrl = BASE_URL + "register/check_code";
    // 获取公钥
    public static final String publicKeyUrl = BASE_URL + "common/public_key";
    // 检查版本更新
    public static final String updateVersion = BASE_URL + "common/isUp";


    /**
     * Lives under product/, although the nearby area lookup getAreaUrl uses common/.
     */
    public static final String localAreaUrl = BASE_URL + "product/all_native_country";

    /**
     * A single fixed address with no path parameters; callers add any query through
     * getUrlParamsByMap.
     */
    public static final String adBannerUrl = BASE_URL + "adPosition/index";
    public static final String getAreaUrl = BASE_URL + "common/area_mobile";

    // 热销商品
    public static final String hotProductUrl = BASE_URL + "product/listProduct";
    // 品牌列表
    public static final String brandListUrl = BASE_URL + "brand/list";
    // 商品列表
    public static final String productListUrl = BASE_URL + "product/page";
    // 商品分类
    public static final String productCategoryUrl = BASE_URL + "product_category/index";
    /**
     * Under product/, not product_category/ like productCategoryUrl just above.
     */
    public static final String categoryInfoUrl = BASE_URL + "product/index";
    // 猜你喜欢
    public static final String likeProductUrl = BASE_URL + "product/index_page";


    // 商品详情
    public static final String productDetailUrl = BASE_URL + "product/detail";
    /**
     * Points to review/detail, while evaluateDetailUrl uses review/reviewDetail; these are two
     * distinct endpoints.
     */
    public static final String evaluateListUrl = BASE_URL + "review/detail";
    // 评价商品
    public static final String evaluateProductListUrl = BASE_URL + "review/productlist";
    // 评价详情
    public static final String evaluateDetailUrl = BASE_URL + "review/reviewDetail";
    // 保存评价
    public static final String saveEvaluateUrl = BASE_URL + "review/save";
    // 上传图片
    public static final String uploadImageUrl = BASE_URL + "review/upload_product_image";
    // 问答列表
    public static final String interlocutionListUrl = BASE_URL + "consultation/list";
    // 发布问答
    public static final String saveInterlocutionUrl = BASE_URL + "consultation/save";
    // 验证商品是否能在该地区销售
    public static final String verifyProductAreaUrl = BASE_URL + "product/getAreaLimit";


    // 搜索商品
    public static final String productSearchUrl = BASE_URL + "product/search";
    // 加入购物车
    public static final String addCartUrl = BASE_URL + "cart/add";
    // 购物车列表
    public static final String cartListUrl = BASE_URL + "cart/storelist";
    // 购物车数量
    public static final String cartNumUrl = BASE_URL + "cart/cartNum";
    // 勾选商品
    public static final String checkCartUrl = BASE_URL + "cart/check";
    // 购物车全选
    public static final String checkAllUrl = BASE_URL + "cart/checkAll";
    /**
     * Belongs with the cart check addresses above it (check, checkAll) under cart/.
     */
    public static final String clearCheckUrl = BASE_URL + "cart/clearCheck";
    public static final String backCartUrl = BASE_URL + "cart/goBackCart";
    // 删除购物车
    public static final String deleteCartUrl = BASE_URL + "cart/delete";
    // 编辑购物车
    public static final String editCartUrl = BASE_URL + "cart/edit";
    // 按商店勾选购物车
    public static final String checkStoreUrl = BASE_URL + "cart/checkByStoreId";
    // 添加收藏
    public static final String addFavoriteUrl = BASE_URL + "member/favorite/add";
    // 删除收藏
    public static final String deleteFavoriteUrl = BASE_URL + "member/favorite/delete";
    // 验证下订单地区
    public static final String verifyOrderAreaUrl = BASE_URL + "member/order/getAreaLimit";
    /**
     * Empties the cart at cart/clear, which is a different path from clearCheckUrl's
     * cart/clearCheck.
     */
    public static final String clearCartUrl = BASE_URL + "cart/clear";
    // 生成订单
    public static final String  orderShipUrl= BASE_URL +"member/order/orderShip";
    // 立即购买
    public static final String buyNowUrl = BASE_URL + "cart/buyNowCheck";
    /**
     * Not the same as payCodeUrl, although both are under member/order/.
     */
    public static final String generateCodeUrl = BASE_URL + "member/order/generateCode";
    public static final String getAddrUrl = BASE_URL +"member/receiver/edit";
    public static final String deleteAddrUrl = BASE_URL + "member/receiver/delete";
    // 地址列表
    public static final String addrListUrl = BASE_URL + "member/receiver/list";
    public static final String couponListUrl = BASE_URL + "member/coupon_code/list";
    public static final String couponInfoUrl = BASE_URL + "member/order/coupon_info";
    /**
     * Despite the field name, the path is the generic member/member/info.
     */
    public static final String discountInfoUrl = BASE_URL +"member/member/info";
    public static final String addAddrUrl = BASE_URL + "member/receiver/save";
    public static final String editAddrUrl = BASE_URL +"member/receiver/update";
    public static final String articleListUrl = BASE_URL + "article/list";
    public static final String messageListUrl = BASE_URL + "member/message/list";
    // 删除记录
    public static final String deleteRecordUrl = BASE_URL + "member/family/deleteInfo";
    // 体验资格详情
    public static final String requestListUrl = BASE_URL + "member/family/requestList";
    // 体验资格申请列表
    public static final String familyListUrl = BASE_URL + "member/family/list";
    /**
     * This and the two addresses below share the member/family/ prefix with the family list and
     * save addresses; the last one keeps the path spelling "cannel" as it stands.
     */
    public static final String deleteFamilyUrl = BASE_URL + "member/family/deleteFamily";
    public static final String agreeFamilyUrl = BASE_URL + "member/family/agree";
    public static final String cannelFamilyUrl = BASE_URL +"member/family/cannel";
    // 生成体验码
    public static final String requestSubstituteUrl = BASE_URL + "member/order/pay_for_another";

    public static final String saveFamilyUrl = BASE_URL + "member/family/save";
    public static final String hasNewInfoUrl = BASE_URL + "member/family/hasNewInfo";
    public static final String relationListUrl = BASE_URL + "member/family/familyAttribute";

    // 送礼详情
    public static final String substituteOrderListUrl = BASE_URL + "member/order/pay_for_another_list";
    public static final String friendDetailListUrl = BASE_URL + "member/member/invitationInfo";
    public static final String favoriteListUrl = BASE_URL + "member/favorite/list";
    /**
     * Resolves to the same string as wxInfoUrl, BASE_URL plus "payment"; the two fields are just
     * two names for one address.
     */
    public static final String alipayPaymentUrl = BASE_URL + "payment";
    public static final String balancePayUrl = BASE_URL + "member/order/payByBalance";
    /**
     * Identical to orderTrackUrl; both end in member/order/orderTrack.
     */
    public static final String logisticUrl = BASE_URL + "member/order/orderTrack";
    public static final String editReturnUrl = BASE_URL + "member/return_product/update";
    public static final String receiveOrderUrl = BASE_URL + "member/order/receive";
    // 退货详情
    public static final String getReturnUrl=BASE_URL +"member/return_product/view";
    public static final String returnListUrl=BASE_URL+"member/return_product/list";
    // 退货申请
    public static final String returnApplyUrl=BASE_URL+"member/return_product/save";
    /**
     * Under member/member/, while the list of account entries below uses the V2 path
     * balanceListV2.
     */
    public static final String balanceInfoUrl = BASE_URL +"member/member/balanceInfo";
    public static final String accountDetailUrl = BASE_URL + "member/member/balanceListV2";
    /**
     * A subpath of the payment address used by alipayPaymentUrl and wxInfoUrl; wxValidateUrl is
     * another subpath of it.
     */
    public static final String appPaymentUrl = BASE_URL +"payment/appPayment";
    public static final String wxInfoUrl = BASE_URL + "payment";
    public static final String wxValidateUrl = BASE_URL + "payment/validate";
    /**
     * Directly under member/, unlike the other order addresses, which sit under member/order/.
     */
    public static final String orderUrl = BASE_URL + "member/Xorder";
    public static final String orderListUrl = BASE_URL + "member/order/list";
    public static final String orderDetailUrl = BASE_URL + "member/order/view";
    public static final String cancelOrderUrl = BASE_URL + "member/order/cancel";
    public static final String calculateOrderUrl = BASE_URL + "member/order/calculate";
    public static final String createOrderUrl = BASE_URL + "member/order/create";
    public static final String appointListUrl = BASE_URL + "member/appointment/list";
    // 订单总数
    public static final String orderCountUrl = BASE_URL + "member/order/total";
    public static final String appointItemUrl = BASE_URL + "member/appointment/examination";
    public static final String appointSaveUrl = BASE_URL + "member/appointment/save";
    public static final String appointDetailUrl = BASE_URL + "member/appointment/examinationInfo";
    public static final String appointCheckCardNumUrl = BASE_URL + "member/appointment/checkCardNum";
    public static final String appointItemTimesUrl = BASE_URL + "member/appointment/checkExaminationTimes";
    public static final String appointCheckDateUrl = BASE_URL + "member/appointment/checkDate";
    /**
     * Begins with a capital letter, unlike the other fields, and points under member/order/, not
     * member/appointment/.
     */
    public static final String AppointOnlineUrl = BASE_URL + "member/order/booking";
    public static final String orderTrackUrl = BASE_URL + "member/order/orderTrack";

    /**
     * Different from orderDetailUrl (view) and orderCountUrl (total), though all three share the
     * member/order/ prefix.
     */
    public static final String orderInfoUrl = BASE_URL + "member/order/info";
    // 修改昵称
    public static final String updateInfoUrl = BASE_URL + "member/member/updateInfo";
    public static final String uploadIconUrl = BASE_URL + "member/member/uploadIcon";
    public static final String memberRightUrl = BASE_URL + "member/member/membersRights";
    public static final String signingBonusUrl = BASE_URL + "member/member/signingBonus";

    /**
     * Generates a code under member/withdrawal/; transferUrl submits to member/withdrawal/save.
     */
    public static final String transferVerifyUrl = BASE_URL + "member/withdrawal/zgjkygenerateCode";
    // 提现列表
    public static final String transferListUrl = BASE_URL + "member/withdrawal/list";
    public static final String bankListUrl = BASE_URL + "member/withdrawal/bank";
    public static final String checkbankUrl = BASE_URL + "member/withdrawal/checkbank";
    public static final String saveBankUrl = BASE_URL + "member/withdrawal/saveBank";
    public static final String deleteBankUrl = BASE_URL + "member/withdrawal/deleteBank";

    /**
     * Joins each entry as key=value with & between pairs. A null map gives "" and so does an empty
     * map. For example, an insertion-ordered map {page=1, size=10} gives "page=1&size=10". Pair
     * order follows the map's own iteration order, so a HashMap may not keep the order in which
     * entries were added.
     */
    public static String getUrlParamsByMap(Map<String, Object> map)
    {
        if (map == null)
        {
            return "";
        } else
        {
            // Collects every pair with a trailing "&", so the loop needs no first-element special
            // case; the extra separator is cut off after the loop.
            StringBuffer sb = new StringBuffer();
            // The raw Iterator makes the loop body cast each entry and key by hand.
            Iterator i = map.entrySet().iterator();
            while (i.hasNext())
            {
                Map.Entry entry = (Map.Entry) i.next();
                // Each key is cast to String, so a map holding a non-String key throws
                // ClassCastException here. A null value becomes the text "null", and keys and
                // values are written as they are, with no URL encoding.
                sb.append(((String) entry.getKey()) + "=" + entry.getValue());
                sb.append("&");
            }
            String s = sb.toString();
            // Needed so an empty map does not reach substring. Every non-empty map leaves exactly
            // one trailing "&", which the next step removes.
            if (s.endsWith("&"))
            {
                // Cuts one character. "page=1&size=10&" has length 15, substring(0, 14) gives
                // "page=1&size=10".
                s = s.substring(0, s.length() - 1);
            }
            return s;
        }
    }
}
