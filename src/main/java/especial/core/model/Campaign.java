/*
 * Serializable model of a survey campaign: its type, name, description and code, a primary
 * question, a map of main questions and a list of sub-questions. Each QuestionItem holds answer
 * options, child question strings and a NextQuestion with neutral, positive and negative
 * follow-ups. Answer carries a response back, with single or multiple answer values and nested
 * child answers. Several nested classes have getters but no setters, so their fields are filled
 * only by direct field access.
 */
package especial.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Survey campaign model with its questions and answers
 */
public class Campaign implements Serializable {


    private String campaign_type;
    private String name;
    private String description;
    private String code;
    /**
     * Null until setMain_questions is called, unlike the list fields, which start empty.
     */
    private MainQuestions main_questions;
    /**
     * Has a getter but no setter, so it can only be filled by direct field access.
     */
    private String primary_question;

    public String getPrimary_question() {
        return primary_question;
    }

    public List<SubQuestionItem> getSubQuestionItems() {
        return subQuestionItems;
    }

    public void setSubQuestionItems(List<SubQuestionItem> subQuestionItems) {
        this.subQuestionItems = subQuestionItems;
    }

    /**
     * Package-private and starts as an empty list, so getSubQuestionItems returns an empty list
     * rather than null unless the setter is given null.
     */
    List<SubQuestionItem> subQuestionItems = new ArrayList<>();


    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCampaign_type() {
        return campaign_type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCampaign_type(String campaign_type) {
        this.campaign_type = campaign_type;
    }

    public void setMain_questions(MainQuestions main_questions) {
        this.main_questions = main_questions;
    }

    public MainQuestions getMain_questions() {
        return main_questions;
    }

    public String getCode() {
        return code;
    }

    public static class MainQuestions implements Serializable {

        /**
         * Maps a string key to its QuestionItem. It starts empty, and setMap replaces the whole
         * map instead of merging into it.
         */
        Map<String,QuestionItem> map = new HashMap<>();

        public Map<String, QuestionItem> getMap() {
            return map;
        }

        public void setMap(Map<String, QuestionItem> map) {
            this.map = map;
        }
    }

    /**
     * Only options, child_questions and question_type have setters. The token, title, priority,
     * description and next_question fields can only be filled by field access.
     */
    public static class QuestionItem implements Serializable{
        List<Option> options = new ArrayList<>();

        public List<String> getChild_questions() {
            return child_questions;
        }

        public void setChild_questions(List<String> child_questions) {
            this.child_questions = child_questions;
        }

        /**
         * Starts empty, like options, so callers can iterate over it without a null check unless
         * the setter is given null.
         */
        List<String> child_questions = new ArrayList<>();
        private String question_token;
        private String question_type;
        private String title;
        /**
         * A primitive int, so it reads 0 when never set.
         */
        private int priority;
        private String description;

        /**
         * Stays null when unset, so callers of getNext_question must handle null.
         */
        NextQuestion next_question;

        public NextQuestion getNext_question() {
            return next_question;
        }

        public List<Option> getOptions() {
            return options;
        }

        public void setOptions(List<Option> options) {
            this.options = options;
        }

        public String getQuestion_token() {
            return question_token;
        }

        public void setQuestion_type(String question_type) {
            this.question_type = question_type;
        }

        public String getTitle() {
            return title;
        }

        public String getQuestion_type() {
            return question_type;
        }

        public int getPriority() {
            return priority;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Holds one follow-up string per sentiment: neutral, positive or negative. Any field that is
     * not set stays null.
     */
    public static class NextQuestion implements Serializable {
        String neutral;
        String positive;
        String negative;

        public String getNegative() {
            return negative;
        }

        public String getNeutral() {
            return neutral;
        }

        public String getPositive() {
            return positive;
        }
    }


    /**
     * One selectable answer with its display colour, message and sentiment. Only isEnabled has a
     * setter; the other fields are read-only here.
     */
    public static class Option implements Serializable {
        String option;
        int position;
        String color;
        String msg;
        String sentiment;
        String status_bar_color;
        /**
         * Defaults to false, so an option starts disabled until setEnabled(true) is called.
         */
        boolean isEnabled;

        public void setEnabled(boolean enabled) {
            isEnabled = enabled;
        }

        public boolean isEnabled() {
            return isEnabled;
        }

        public String getStatus_bar_color() {
            return status_bar_color;
        }

        public String getSentiment() {
            return sentiment;
        }

        public String getMsg() {
            return msg;
        }

        public String getColor() {
            return color;
        }

        public int getPosition() {
            return position;
        }

        public String getOption() {
            return option;
        }
    }

    /**
     * Carries the same sentiment, message and colour fields as Option, without option text,
     * position or the enabled flag.
     */
    public static class OptionConfig implements Serializable {
        String sentiment;

        String msg;
        String color;
        String status_bar_color;

        public String getColor() {
            return color;
        }

        public String getMsg() {
            return msg;
        }

        public String getSentiment() {
            return sentiment;
        }

        public String getStatus_bar_color() {
            return status_bar_color;
        }
    }

    public static class Answer implements Serializable {

        /**
         * Preset to "end_customer", so an Answer built without setAnswered_by still records who
         * answered.
         */
        String answered_by = "end_customer" ;
        String answer;
        String sentiment;
        String question_token;

        public void setChildAnswerList(List<Answer> childAnswerList) {
            this.childAnswerList = childAnswerList;
        }

        public List<Answer> getChildAnswerList() {
            return childAnswerList;
        }

        /**
         * Unlike the list fields in QuestionItem, this has no initial value and stays null until
         * setChildAnswerList is called.
         */
        List<Answer> childAnswerList;

        public String getQuestion_token() {
            return question_token;
        }

        public void setQuestion_token(String question_token) {
            this.question_token = question_token;
        }

        /**
         * Sits beside the single answer field. Nothing here keeps the two in step, so each is set
         * separately.
         */
        List<String> answers;

        public List<String> getAnswers() {
            return answers;
        }

        public void setAnswers(List<String> answers) {
            this.answers = answers;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public String getAnswered_by() {
            return answered_by;
        }

        public void setAnswered_by(String answered_by) {
            this.answered_by = answered_by;
        }

        public String getSentiment() {
            return sentiment;
        }

        public void setSentiment(String sentiment) {
            this.sentiment = sentiment;
        }
    }

    /**
     * A flat sub-question record where every field has both a getter and a setter. id and priority
     * default to 0.
     */
    public static class SubQuestionItem implements Serializable {
        private String question_type;
        private String title;
        private int priority;
        private String description;
        private int id;
        private String token;

        public String getDescription() {
            return description;
        }

        public int getId() {
            return id;
        }

        public int getPriority() {
            return priority;
        }

        public String getQuestion_type() {
            return question_type;
        }

        public String getTitle() {
            return title;
        }

        public String getToken() {
            return token;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public void setQuestion_type(String question_type) {
            this.question_type = question_type;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }




}
