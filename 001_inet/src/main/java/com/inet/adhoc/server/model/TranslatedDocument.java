/*
 * Extends the document value object so that the report title and comment can be returned in the
 * client's language. Translations are held as TranslatedText objects built by the two setters. The
 * overridden getters first let the superclass produce the default text, then ask the translation
 * for the best match for the locale and fall back to that default. copy carries the translation
 * objects and lock flags over to a new instance unless both lock flags are set.
 */
package com.inet.adhoc.server.model;

import com.inet.adhoc.base.model.DocumentVO;
import com.inet.report.translation.Translations;

import java.util.Locale;

public class TranslatedDocument extends DocumentVO {

    private TranslatedText reportTitleTranslation;

    private TranslatedText commentTranslation;

    private boolean titleLocked = false;

    private boolean commentLocked = false;

    /**
     * Set translations for report title.
     *
     * @param rootValue default value
     * @param translations translations.
     */
    public void setReportTitleTranslations(String rootValue, Translations translations) {
        reportTitleTranslation = new TranslatedText(rootValue, translations);
    }

    /**
     * Set translations for comment.
     *
     * @param rootValue default value
     * @param translations translations.
     */
    public void setCommentTranslations(String rootValue, Translations translations) {
        // With null translations any earlier comment translation is cleared. Either way the plain
        // comment is stored in the superclass, with null turned into an empty string.
        if (translations != null) {
            commentTranslation = new TranslatedText(rootValue, translations);
        } else {
            commentTranslation = null;
        }
        super.setComment(rootValue != null ? rootValue : "");
    }

    @Override
    public DocumentVO copy() {
        // When both lock flags are set the superclass copy is returned. Otherwise a new
        // TranslatedDocument shares the same TranslatedText objects as this one.
        if (titleLocked && commentLocked) {
            return super.copy();
        } else {
            TranslatedDocument result = new TranslatedDocument();
            result.reportTitleTranslation = this.reportTitleTranslation;
            result.titleLocked = this.titleLocked;
            result.commentTranslation = this.commentTranslation;
            result.commentLocked = this.commentLocked;
            // The superclass getters are called directly with a null locale so that the overrides
            // here do not swap in a translated text before it is stored.
            result.setReportTitle(super.getReportTitle(null));
            result.setComment(super.getComment(null));
            result.setAuthor(super.getAuthor());
            // Date, page number, record number and time are copied only when the superclass
            // reports their key as present, so fields that are absent in this document stay absent
            // in the copy.
            if (super.contains("KEY_DATE")) {
                result.setDate(getDate());
            }
            if (super.contains("KEY_PAGE_NUMBER")) {
                result.setPageNumber(getPageNumber());
            }
            if (super.contains("KEY_RECORD_NUMBER")) {
                result.setRecordNumber(getRecordNumber());
            }
            if (super.contains("KEY_TIME")) {
                result.setTime(getTime());
            }
            return result;
        }
    }

    @Override
    public String getReportTitle(Locale clientLocale) {
        // With a null locale or no title translation, the superclass text is returned unchanged.
        if (reportTitleTranslation != null && clientLocale != null) {
            String defText = super.getReportTitle(clientLocale); // let the super expand the default text.
            return reportTitleTranslation.getText(clientLocale, defText);
        }
        return super.getReportTitle(clientLocale);
    }

    @Override
    public String getComment(Locale clientLocale) {
        if (commentTranslation != null && clientLocale != null) {
            String defText = super.getComment(clientLocale); // let the super expand the default text.
            return commentTranslation.getText(clientLocale, defText);
        }
        return super.getComment(clientLocale);
    }
}
