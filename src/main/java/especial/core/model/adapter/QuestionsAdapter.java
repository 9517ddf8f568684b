/*
 * Moshi first decodes the JSON object into a map of QuestionItem values keyed by string, then this
 * adapter logs it and wraps it in a MainQuestions through setMap.
 */
package especial.core.model.adapter;

import android.util.Log;

import com.squareup.moshi.FromJson;

import especial.core.model.Campaign;

import java.util.Map;

public class QuestionsAdapter {

    @FromJson
    Campaign.MainQuestions fromJson(Map<String,Campaign.QuestionItem> map){
        Log.d("xxx","got "+map.toString());
        Campaign.MainQuestions questions=new Campaign.MainQuestions();
        questions.setMap(map);
        return questions;
    }
}
