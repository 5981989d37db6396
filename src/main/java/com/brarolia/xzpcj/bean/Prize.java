/*
 * Jackson-bound record of one prize draw, holding several groups of data. These are draw state and
 * mode, join and threshold counts, and per-grade prize ids. It also holds a nested UserBean, a
 * list of PrizeBean entries and a list of TemplateBean content blocks. Unknown keys are skipped at
 * every level, because each nested class carries the same ignoreUnknown annotation. Prize and its
 * nested classes implement Serializable, which Java serialization of a Prize needs because its
 * fields hold those types. isCheck and coverImageFile sit alongside the commented fields, and
 * Jackson still maps them through their accessors as check and coverImageFile.
 */
package com.brarolia.xzpcj.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.File;
import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Prize implements Serializable {

    /**
     * 开奖状态 0=待开奖 1=中奖 2=结束
     */
    private int status;
    /**
     * 开奖方式 1=发布者开奖 2=达标开奖[达到参与人数开奖]
     */
    private int draw_type;
    /**
     * 奖品参与数量
     */
    private int join_count;
    /**
     * 三等奖奖品ID
     */
    private String three_prize_id;
    /**
     * 一等奖奖品ID
     */
    private String one_prize_id;
    /**
     * 收藏奖励 0=未生效 1=生效
     */
    private int collar_prize;
    /**
     * 草稿标识 0=正常保存 1=草稿箱[不显示在首页][不允许送奖]
     */
    private int save_type;
    /**
     * 模板[list][0=系统发送 1=用户发送](返回数据key`data`)
     * data内容  @key img=图片 video=视频 text=字段 size=大小
     */
    private List<TemplateBean> template;
    /**
     * 开奖时间
     */
    private String draw_time;
    /**
     * 中奖号码[多个号码数组]
     */
    private String number;
    /**
     * 标题
     */
    private String title;
    /**
     * Bound from the top-level id key; UserBean and PrizeBean each carry their own id field, so
     * this one is separate from theirs.
     */
    private String id;
    /**
     * 达标开奖人数
     */
    private int draw_count;
    /**
     * 奖品名称
     */
    private String prize_name;
    /**
     * 奖品数量
     */
    private int prize_number;
    /**
     * 奖品等级 1=一等奖 2=二等奖 3=三等奖
     */
    private int prize_grade;
    /**
     * Bound from the key img; photo and cover_img are separate keys with their own fields, and
     * nothing here copies one into another.
     */
    private String img;
    /**
     * 模板ID
     */
    private String template_id;
    /**
     * 用户ID[菜单:我的->我的黄牛->发布黄牛->送奖列表]
     */
    private String merchant_id;
    /**
     * 二等奖奖品ID
     */
    private String two_prize_id;
    /**
     * 模板标题
     */
    private String template_title;
    /**
     * Nested user object; it stays null when the response has no user key, so callers of getUser()
     * must check before reading nickname or head_img.
     */
    private UserBean user;
    /**
     * 送奖[list]
     */
    private List<PrizeBean> prize;
    /**
     * 发布时间
     */
    private String create_time;
    /**
     * 封面[对应template有图片的话]
     */
    private String cover_img;
    /**
     * 图片
     */
    private String photo;

    /**
     * Jackson maps this flag as check through isCheck()/setCheck(), so a JSON key isCheck is
     * ignored as unknown; it defaults to false.
     */
    private boolean isCheck;
    /**
     * Jackson writes this as the key coverImageFile through its getter, as a path string, and Java
     * serialization keeps it because File is Serializable.
     */
    private File coverImageFile;

    public int getCollar_prize() {
        return collar_prize;
    }

    public File getCoverImageFile() {
        return coverImageFile;
    }

    public String getCover_img() {
        return cover_img;
    }

    public String getCreate_time() {
        return create_time;
    }

    /**
     * Like every int field here, an absent key leaves it 0, which cannot be told apart from an
     * explicit 0 sent by the server.
     */
    public int getDraw_count() {
        return draw_count;
    }

    public String getDraw_time() {
        return draw_time;
    }

    public int getDraw_type() {
        return draw_type;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public int getJoin_count() {
        return join_count;
    }

    public String getMerchant_id() {
        return merchant_id;
    }

    public String getNumber() {
        return number;
    }

    public String getOne_prize_id() {
        return one_prize_id;
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it affect this Prize;
     * null when the prize key was missing.
     */
    public List<PrizeBean> getPrize() {
        return prize;
    }

    public int getPrize_grade() {
        return prize_grade;
    }

    public String getPrize_name() {
        return prize_name;
    }

    public int getPrize_number() {
        return prize_number;
    }

    public int getSave_type() {
        return save_type;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns the stored template list; each TemplateBean pairs an int type with a data string,
     * and the list is null when no template key arrived.
     */
    public List<TemplateBean> getTemplate() {
        return template;
    }

    public String getTemplate_id() {
        return template_id;
    }

    public String getTemplate_title() {
        return template_title;
    }

    public String getThree_prize_id() {
        return three_prize_id;
    }

    public String getTitle() {
        return title;
    }

    public String getTwo_prize_id() {
        return two_prize_id;
    }

    public UserBean getUser() {
        return user;
    }

    /**
     * Read by the client only; no field comment above describes it as a server value.
     */
    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setCollar_prize(int collar_prize) {
        this.collar_prize = collar_prize;
    }

    public void setCoverImageFile(File coverImageFile) {
        this.coverImageFile = coverImageFile;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setDraw_count(int draw_count) {
        this.draw_count = draw_count;
    }

    public void setDraw_time(String draw_time) {
        this.draw_time = draw_time;
    }

    public void setDraw_type(int draw_type) {
        this.draw_type = draw_type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setJoin_count(int join_count) {
        this.join_count = join_count;
    }

    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setOne_prize_id(String one_prize_id) {
        this.one_prize_id = one_prize_id;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * Keeps the caller's list reference as is, so later edits to that list show through
     * getPrize().
     */
    public void setPrize(List<PrizeBean> prize) {
        this.prize = prize;
    }

    public void setPrize_grade(int prize_grade) {
        this.prize_grade = prize_grade;
    }

    public void setPrize_name(String prize_name) {
        this.prize_name = prize_name;
    }

    public void setPrize_number(int prize_number) {
        this.prize_number = prize_number;
    }

    public void setSave_type(int save_type) {
        this.save_type = save_type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTemplate(List<TemplateBean> template) {
        this.template = template;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    public void setTemplate_title(String template_title) {
        this.template_title = template_title;
    }

    public void setThree_prize_id(String three_prize_id) {
        this.three_prize_id = three_prize_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTwo_prize_id(String two_prize_id) {
        this.two_prize_id = two_prize_id;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    /**
     * User object nested in a draw; each field binds from the snake_case key that matches its
     * accessor name.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UserBean implements Serializable {
        /**
         * sign : 1111111111111
         * nickname : 1111111111111
         * is_attention : 1
         */

        private String sign;
        /**
         * Stored exactly as received; nothing in this class resolves it against a base address.
         */
        private String head_img;
        private String nickname;
        private String id;
        /**
         * Held as an int code; an absent key reads as 0.
         */
        private int is_attention;

        public String getHead_img() {
            return head_img;
        }

        public String getId() {
            return id;
        }

        public int getIs_attention() {
            return is_attention;
        }

        public String getNickname() {
            return nickname;
        }

        public String getSign() {
            return sign;
        }

        public void setHead_img(String head_img) {
            this.head_img = head_img;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIs_attention(int is_attention) {
            this.is_attention = is_attention;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }

    /**
     * One entry of the draw's prize list, repeating the outer prize name, number, grade, photo and
     * merchant fields for each entry.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PrizeBean implements Serializable {
        /**
         * prize_number : 1
         * collar_prize : 0
         * id : 8829c539a18aa58d529f46139ddf87d4
         * photo : /uploads/20200726/a170eefffa43ac1a5fd66a8b27beb1e9.png
         * prize_name : 1
         * merchant_id : 11a39493675936e9546706dde406714f
         * prize_grade : 1
         */

        private int prize_number;
        /**
         * Has the same 0 default as the outer collar_prize when the key is absent; the two values
         * are independent.
         */
        private int collar_prize;
        private String id;
        private String photo;

        /**
         * cover_img is accepted on each entry as well as on the outer Prize, and the two fields
         * are never synchronised here.
         */
        private String cover_img;
        private String prize_name;
        private String merchant_id;
        private int prize_grade;

        public int getCollar_prize() {
            return collar_prize;
        }

        public String getCover_img() {
            return cover_img;
        }

        public String getId() {
            return id;
        }

        public String getMerchant_id() {
            return merchant_id;
        }

        public String getPhoto() {
            return photo;
        }

        public int getPrize_grade() {
            return prize_grade;
        }

        public String getPrize_name() {
            return prize_name;
        }

        public int getPrize_number() {
            return prize_number;
        }

        public void setCollar_prize(int collar_prize) {
            this.collar_prize = collar_prize;
        }

        public void setCover_img(String cover_img) {
            this.cover_img = cover_img;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMerchant_id(String merchant_id) {
            this.merchant_id = merchant_id;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public void setPrize_grade(int prize_grade) {
            this.prize_grade = prize_grade;
        }

        public void setPrize_name(String prize_name) {
            this.prize_name = prize_name;
        }

        public void setPrize_number(int prize_number) {
            this.prize_number = prize_number;
        }
    }

    /**
     * One content block of a draw: an int type plus a data string, which this class stores without
     * parsing it by type.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TemplateBean implements Serializable {
        /**
         * data : 11111111111111111111
         * type : 2
         */

        private String data;
        /**
         * A missing type key arrives as 0.
         */
        private int type;

        public String getData() {
            return data;
        }

        public int getType() {
            return type;
        }

        public void setData(String data) {
            this.data = data;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
