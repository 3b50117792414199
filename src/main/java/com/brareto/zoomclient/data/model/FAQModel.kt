/*
 * Holds a keyed entry whose nested data carries a nullable list of nullable question-answer pairs.
 */
package com.brareto.zoomclient.data.model

data class FAQModel(
    var data: Data?,
    var key: String?,
    var value: String?
) {
    data class Data(
        var questions: List<Question>?
    ) {
        data class Question(
            var answer: String?,
            var question: String?
        )
    }
}
