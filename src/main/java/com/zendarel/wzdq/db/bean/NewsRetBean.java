/*
 * Holds a news list reply: the top-level fields ReturnCode, Msg, EndKey, Newkey, TotalCount and
 * MoreUrl, plus a list of NewsListBean items. Each item carries its own text, counts and URLs, and
 * two image lists built from the nested ImagesListBean and LargeImagesListBean types, which have
 * identical fields. Every class is a plain mutable holder: setters store their argument as given
 * and getters return it, with no parsing, validation or links between fields.
 */
package com.zendarel.wzdq.db.bean;

import java.util.List;

public class NewsRetBean {

    /**
     * int, so it reads 0 before setReturnCode is called and cannot be told apart from a stored 0.
     */
    private int ReturnCode;
    private String Msg;
    /**
     * EndKey and Newkey are independent strings; nothing here compares them or updates one when
     * the other changes.
     */
    private String EndKey;
    private String Newkey;
    /**
     * Stored as given and never checked against the size of NewsList, which can hold a different
     * number of items.
     */
    private int TotalCount;
    private String MoreUrl;
    /**
     * Null until setNewsList is called; getNewsList returns this same list object, so callers need
     * a null check, and changes they make to the returned list change the bean.
     */
    private List<NewsListBean> NewsList;

    public int getReturnCode() {
        return ReturnCode;
    }

    public void setReturnCode(int ReturnCode) {
        this.ReturnCode = ReturnCode;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public String getEndKey() {
        return EndKey;
    }

    public void setEndKey(String EndKey) {
        this.EndKey = EndKey;
    }

    public String getNewkey() {
        return Newkey;
    }

    public void setNewkey(String Newkey) {
        this.Newkey = Newkey;
    }

    public int getTotalCount() {
        return TotalCount;
    }

    public void setTotalCount(int TotalCount) {
        this.TotalCount = TotalCount;
    }

    public String getMoreUrl() {
        return MoreUrl;
    }

    public void setMoreUrl(String MoreUrl) {
        this.MoreUrl = MoreUrl;
    }

    public List<NewsListBean> getNewsList() {
        return NewsList;
    }

    public void setNewsList(List<NewsListBean> NewsList) {
        this.NewsList = NewsList;
    }

    /**
     * Static nested class, so items can be created on their own without an enclosing NewsRetBean.
     */
    public static class NewsListBean {

        private int Id;
        /**
         * HotNews, RecommondNews and VideoNews are strings, not booleans; this class gives them no
         * meaning, so any test on their content belongs to the caller.
         */
        private String HotNews;
        private String RecommondNews;
        private String VideoNews;
        private String Title;
        private String Description;
        private int CommentCount;
        private String SourceUrl;
        private String OriginalUrl;
        private String CategoryName;
        private String Source;
        /**
         * PublishTime is kept as text; ordering or comparing items by time requires the caller to
         * parse it.
         */
        private String PublishTime;
        private int PageView;
        private String ShareUrl;
        private String RowKey;
        /**
         * IsAD is an int rather than a boolean, so any value is accepted and it reads 0 until set.
         */
        private int IsAD;
        private List<ImagesListBean> ImagesList;
        private List<LargeImagesListBean> LargeImagesList;
        /**
         * Declared with a wildcard, so elements read through getCommentList are only Object, and
         * the setter accepts a list of any element type; nothing but null can be added through
         * this reference.
         */
        private List<?> CommentList;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getHotNews() {
            return HotNews;
        }

        public void setHotNews(String HotNews) {
            this.HotNews = HotNews;
        }

        public String getRecommondNews() {
            return RecommondNews;
        }

        public void setRecommondNews(String RecommondNews) {
            this.RecommondNews = RecommondNews;
        }

        public String getVideoNews() {
            return VideoNews;
        }

        public void setVideoNews(String VideoNews) {
            this.VideoNews = VideoNews;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String Title) {
            this.Title = Title;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String Description) {
            this.Description = Description;
        }

        public int getCommentCount() {
            return CommentCount;
        }

        public void setCommentCount(int CommentCount) {
            this.CommentCount = CommentCount;
        }

        public String getSourceUrl() {
            return SourceUrl;
        }

        public void setSourceUrl(String SourceUrl) {
            this.SourceUrl = SourceUrl;
        }

        public String getOriginalUrl() {
            return OriginalUrl;
        }

        public void setOriginalUrl(String OriginalUrl) {
            this.OriginalUrl = OriginalUrl;
        }

        public String getCategoryName() {
            return CategoryName;
        }

        public void setCategoryName(String CategoryName) {
            this.CategoryName = CategoryName;
        }

        public String getSource() {
            return Source;
        }

        public void setSource(String Source) {
            this.Source = Source;
        }

        public String getPublishTime() {
            return PublishTime;
        }

        public void setPublishTime(String PublishTime) {
            this.PublishTime = PublishTime;
        }

        public int getPageView() {
            return PageView;
        }

        public void setPageView(int PageView) {
            this.PageView = PageView;
        }

        public String getShareUrl() {
            return ShareUrl;
        }

        public void setShareUrl(String ShareUrl) {
            this.ShareUrl = ShareUrl;
        }

        public String getRowKey() {
            return RowKey;
        }

        public void setRowKey(String RowKey) {
            this.RowKey = RowKey;
        }

        public int getIsAD() {
            return IsAD;
        }

        public void setIsAD(int IsAD) {
            this.IsAD = IsAD;
        }

        /**
         * Returns the stored list itself, null until set; getLargeImagesList behaves the same way.
         */
        public List<ImagesListBean> getImagesList() {
            return ImagesList;
        }

        public void setImagesList(List<ImagesListBean> ImagesList) {
            this.ImagesList = ImagesList;
        }

        public List<LargeImagesListBean> getLargeImagesList() {
            return LargeImagesList;
        }

        public void setLargeImagesList(List<LargeImagesListBean> LargeImagesList) {
            this.LargeImagesList = LargeImagesList;
        }

        public List<?> getCommentList() {
            return CommentList;
        }

        public void setCommentList(List<?> CommentList) {
            this.CommentList = CommentList;
        }

        /**
         * Has the same four fields as ImagesListBean but is a separate type, so a List of one
         * cannot be passed to the other list's setter; moving data across means copying field by
         * field.
         */
        public static class LargeImagesListBean {

            private String ImgPath;
            /**
             * Width and Height are strings while ImgSort is an int, so numeric use of the size
             * needs parsing, and Integer.parseInt throws NumberFormatException on null or
             * non-numeric text.
             */
            private String Width;
            private String Height;
            private int ImgSort;

            public String getImgPath() {
                return ImgPath;
            }

            public void setImgPath(String ImgPath) {
                this.ImgPath = ImgPath;
            }

            public String getWidth() {
                return Width;
            }

            public void setWidth(String Width) {
                this.Width = Width;
            }

            public String getHeight() {
                return Height;
            }

            public void setHeight(String Height) {
                this.Height = Height;
            }

            public int getImgSort() {
                return ImgSort;
            }

            public void setImgSort(int ImgSort) {
                this.ImgSort = ImgSort;
            }
        }

        public static class ImagesListBean {

            private String ImgPath;
            private String Width;
            private String Height;
            private int ImgSort;

            public String getImgPath() {
                return ImgPath;
            }

            public void setImgPath(String ImgPath) {
                this.ImgPath = ImgPath;
            }

            public String getWidth() {
                return Width;
            }

            public void setWidth(String Width) {
                this.Width = Width;
            }

            public String getHeight() {
                return Height;
            }

            public void setHeight(String Height) {
                this.Height = Height;
            }

            public int getImgSort() {
                return ImgSort;
            }

            public void setImgSort(int ImgSort) {
                this.ImgSort = ImgSort;
            }
        }
    }
}
