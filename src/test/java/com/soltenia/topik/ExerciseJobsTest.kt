/*
 * Exercises ExerciseActivity's question pager with listening, fill-in and choice questions, the
 * ExamOverActivity score screen, TabWordFragment's question banks with free and priced books, and
 * the wrong-question book under MainActivity's study tab. Answers are given by tapping options, or
 * by typing into blanks and pressing Done; wrong answers are then read back through
 * ComExerciseRepository to prove they were reported. The helpers open an exercise and wait for its
 * pager to reach the first question, fetch a pager page once it is bound, finish an exercise
 * through Next and read the score texts, and check the ExerciseActivity intents that bank and book
 * taps start.
 */
package com.soltenia.topik

import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.cynonex.mengyuan.utils.EventManager
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.repository.ComExerciseRepository
import com.soltenia.topik.repository.WordRepository
import com.soltenia.topik.view.activity.ExamOverActivity
import com.soltenia.topik.view.activity.ExerciseActivity
import com.soltenia.topik.view.activity.MainActivity
import com.soltenia.topik.view.activity.TabGrammarActivity
import com.soltenia.topik.view.fragment.TabExerciseFragment
import com.soltenia.topik.view.fragment.TabWordFragment
import com.soltenia.topik.view.fragment.WrongTopicFragment
import com.soltenia.topik.viewmodel.ComExerciseViewModel
import kotlinx.coroutines.runBlocking
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** Jobs 28-30: exercises (ExerciseActivity), question banks (TabWordFragment) and the wrong-question book. */
@RunWith(RobolectricTestRunner::class)
class ExerciseJobsTest {

    @Test
    fun exercisesTakeListeningFillInAndChoiceAnswersReportWrongOnesAndEndWithTheScore() {
        // Each test uses its own phone number, so no two tests share a user.
        newUser("13900082801")
        // The stand-in's half-second clip; players fail as a device's do when used in a wrong state.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Backend.server.url + "files/exercise5.wav"), ShadowMediaPlayer.MediaInfo(500, 0))
        // The clip registered just above has no preparation delay, so the player can already be
        // STARTED on the first page; the create listener is set before the exercise opens because
        // it only affects players made afterwards.
        ShadowMediaPlayer.setCreateListener { _, shadow -> shadow.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE }
        // All extras are strings; pageSize 1 matches the 1/1 counter checked below.
        val listening = exercise(Intent().putExtra("id", "4").putExtra("title", "对话听力").putExtra("pageSize", "1"))
        val sound = listening.page(1)
        assertEquals(View.VISIBLE, sound.findViewById<View>(R.id.listenImg).visibility)
        assertEquals("1/1", sound.text(R.id.itemExamNumber))
        // mediaPlayer is read from the activity by reflection, and read again after the replay
        // because that may be a new object.
        val player = ReflectionHelpers.getField<MediaPlayer>(listening, "mediaPlayer")
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).state) // the audio plays at once
        // 1000 ms is twice the 500 ms clip, so playback has completed before the replay tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        sound.findViewById<View>(R.id.listenImg).performClick() // played again after it ended
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(ReflectionHelpers.getField<MediaPlayer>(listening, "mediaPlayer")).state)
        // option() finds the row by its answer text, so the order of options does not matter.
        sound.option("편의점").performClick()
        assertEquals(View.VISIBLE, sound.findViewById<View>(R.id.itemExamLayout).visibility) // the tip
        // Next on the only question ends the exercise; the third text is the score line.
        assertEquals("答对了1道题，答错了0道题", over(listening).third)

        val reading = exercise(Intent().putExtra("id", "5").putExtra("title", "短文填空").putExtra("pageSize", "2"))
        val fill = reading.page(1)
        val blanks = fill.findViewById<RecyclerView>(R.id.itemExamRecycler)
        // Each blank is typed and confirmed with Done in turn; the question's tip is expected only
        // after both are filled.
        for ((i, word) in listOf("만나요", "먹어요").withIndex()) {
            val edit = rowsOf(blanks)[i].findViewById<EditText>(R.id.itemFillEdt)
            edit.setText(word)
            edit.onEditorAction(EditorInfo.IME_ACTION_DONE)
        }
        assertEquals(View.VISIBLE, fill.findViewById<View>(R.id.itemExamLayout).visibility)
        // page(2) then waits for the pager to reach question 2.
        reading.findViewById<View>(R.id.nextExamView).performClick()
        val choice = reading.page(2)
        assertEquals("2/2", choice.text(R.id.itemExamNumber))
        assertEquals(View.GONE, choice.findViewById<View>(R.id.itemExamLayout).visibility) // its tip waits for the answer
        choice.option("더워요").performClick() // wrong: reported
        val (title, tip, score) = over(reading)
        assertEquals("本次短文填空练习完成", title)
        assertEquals("答对了1道题，答错了1道题", score)
        assertEquals("下次继续努力~", tip)
        // Reported questions are listed with source 2; only question 7, the wrong choice, may
        // appear, and the correct answers must not.
        val wrong = runBlocking { ComExerciseRepository().getByAll(mapOf("api_access_token" to TopikAndroid.token, "source" to "2")).data }
        assertEquals(listOf(7), wrong.map { it.id })
    }

    @Test
    fun fillInIsScoredOnceAllBlanksAreDoneEvenAfterAnEarlyNextOrDoneAndAnUnansweredQuestionCountsAsWrong() {
        newUser("13900082802")
        val extras = Intent().putExtra("id", "5").putExtra("title", "短文填空").putExtra("pageSize", "2")
        // Only create() is run, so Next can be tapped before start and resume, while the questions
        // are still on their way.
        val screen = Robolectric.buildActivity(ExerciseActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ExerciseActivity::class.java).putExtras(extras)).create()
        val reading = screen.get()
        // This early Next must not move the pager or end the exercise, because page(1) is still
        // reached afterwards.
        reading.findViewById<View>(R.id.nextExamView).performClick() // tapped before the questions arrive
        screen.start().resume().visible()
        val fill = reading.page(1)
        val blanks = rowsOf(fill.findViewById(R.id.itemExamRecycler)).map { it.findViewById<EditText>(R.id.itemFillEdt) }
        // Done on the empty blank comes first and must not stop the question being scored once
        // both blanks are filled.
        blanks[1].onEditorAction(EditorInfo.IME_ACTION_DONE) // Done on the empty second blank first
        for ((i, word) in listOf("만나요", "먹어요").withIndex()) {
            blanks[i].setText(word)
            blanks[i].onEditorAction(EditorInfo.IME_ACTION_DONE)
        }
        assertEquals(View.VISIBLE, fill.findViewById<View>(R.id.itemExamLayout).visibility)
        reading.findViewById<View>(R.id.nextExamView).performClick()
        // Question 2 gets no answer and counts as wrong, which gives one right and one wrong.
        reading.page(2) // left unanswered
        assertEquals("答对了1道题，答错了1道题", over(reading).third)
    }

    @Test
    fun questionBanksListTagsAndBooksClaimFreeOnesAndBuyPricedOnes() {
        newUser("13900082901")
        val screen = Robolectric.buildActivity(TabGrammarActivity::class.java, titled("语法")).setup()
        // Bank pages are picked by a String levelId argument, while TabListFragment's levelId is
        // read as an Int.
        val bank = screen.get().supportFragmentManager.fragments.filterIsInstance<TabWordFragment>().first { it.requireArguments().getString("levelId") == "1" }
        // Two child pages, one per tag.
        settle { bank.childFragmentManager.fragments.size == 2 }
        // Tag titles come from the CommonNavigator's title container, one TextView per tag.
        val tags = (bank.requireView().findViewById<MagicIndicator>(R.id.tabMagicIndicator).navigator as CommonNavigator).titleContainer
        assertEquals(listOf("助词", "语尾"), (0 until tags.childCount).map { (tags.getChildAt(it) as TextView).text.toString() })
        val free = books(bank, "1")
        settle { rowsOf(free).isNotEmpty() }
        // The book's 共N题 count equals the pageSize later checked in its exercise intent: 2 here, 1
        // for the priced book.
        assertEquals("共2题", rowsOf(free)[0].text(R.id.itemExerCourseNum))
        rowsOf(free)[0].findViewById<View>(R.id.itemExerListLayout).performClick() // claimed, then opened
        assertExercise("1", "助词练习", "2")
        rowsOf(free)[0].findViewById<View>(R.id.itemExerListLayout).performClick() // owned: opens directly
        assertExercise("1", "助词练习", "2")

        val priced = books(bank, "2")
        settle { rowsOf(priced).isNotEmpty() }
        rowsOf(priced)[0].findViewById<View>(R.id.itemExerListLayout).performClick()
        // At zero balance, the priced book opens a sheet with its count and the shortfall label.
        val short = ShadowDialog.getLatestDialog()
        assertEquals("共1题", short.findViewById<TextView>(R.id.dialogBuyCount).text.toString())
        assertEquals("学豆不足", short.findViewById<TextView>(R.id.dialogBuyView).text.toString())
        short.dismiss()
        val shown = ShadowDialog.getShownDialogs().size
        // topUp's order id is posted as paid; this page did not place that order, so it only
        // refreshes its balance.
        EventManager.post(paid(topUp())) // an order this page did not send: its cancelled sheet stays closed
        // This page's userInfo being set shows that the event reached it, and only then are the
        // dialogs counted.
        settle { ViewModelProvider(page(bank, "2"))[ComExerciseViewModel::class.java].userInfo.value != null }
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        rowsOf(priced)[0].findViewById<View>(R.id.itemExerListLayout).performClick()
        val buy = ShadowDialog.getLatestDialog()
        assertEquals("购买", buy.findViewById<TextView>(R.id.dialogBuyView).text.toString())
        buy.findViewById<View>(R.id.dialogBuyView).performClick()
        assertExercise("2", "语尾练习", "1")
        screen.destroy()

        val listening = Robolectric.buildActivity(TabGrammarActivity::class.java, titled("听力")).setup()
        val none = listening.get().supportFragmentManager.fragments.filterIsInstance<TabWordFragment>().first { it.requireArguments().getString("levelId") == "2" }
        // Level 2 of the listening bank has no tags, so emptyPageTextView is shown in place of tag
        // pages.
        settle { none.requireView().findViewById<View>(R.id.emptyPageTextView).visibility == View.VISIBLE } // no tags at that level
        listening.destroy()
    }

    @Test
    fun wrongQuestionBookShowsItsEmptyTextThenGroupsReportedQuestionsAndReopensThem() {
        newUser("13900083001")
        TopikAndroid.first = "topik"
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val tabs = main.get().findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        // For a new user, the study tab's WrongTopicFragment shows its empty text.
        tabs.selectedItemId = R.id.item_navigation_study
        val page = main.get().supportFragmentManager.fragments.filterIsInstance<WrongTopicFragment>().single().requireView()
        settle { page.findViewById<TextView>(R.id.emptyTextView)?.text?.toString() == "暂无错题，快去练习吧~" }

        // Two questions are reported straight through the repository with res 를, without going
        // through any exercise screen.
        runBlocking { for (id in listOf("1", "2")) ComExerciseRepository().report(mapOf("api_access_token" to TopikAndroid.token, "res" to "를", "exercise_id" to id)) }
        tabs.selectedItemId = R.id.item_navigation_home // back on the tab, the book is asked for again
        tabs.selectedItemId = R.id.item_navigation_study
        val groups = page.findViewById<RecyclerView>(R.id.expandableListView)
        settle { rowsOf(groups).isNotEmpty() && groups.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.itemWrongTitle) != null }
        // Both reported questions belong to one book, so they form one group with a count of 2.
        assertEquals("助词练习 | 2 题", rowsOf(groups)[0].text(R.id.itemWrongTitle))
        rowsOf(groups)[0].findViewById<View>(R.id.wrongLayout).performClick()
        val intent = assertExercise("1", "助词练习", "2")
        // source is 2, the same value getByAll is given in the first test to list reported
        // questions.
        assertEquals("2", intent.getStringExtra("source"))
        // The main screen is destroyed first; the exercise is then built from the same intent's
        // extras alone.
        main.destroy()
        val again = exercise(intent)
        assertEquals("저___ 학생입니다.", again.page(1).text(R.id.itemExanTitle))
        // The book reopens at question 1 of the two reported.
        assertEquals("1/2", again.page(1).text(R.id.itemExamNumber))
    }

    private fun titled(title: String) = Intent(RuntimeEnvironment.getApplication(), TabGrammarActivity::class.java).putExtra("title", title)

    /**
     * first throws if no page has this tagId.
     */
    private fun page(bank: Fragment, tagId: String) = bank.childFragmentManager.fragments.filterIsInstance<TabExerciseFragment>()
        .first { it.requireArguments().getString("tagId") == tagId }

    private fun books(bank: Fragment, tagId: String) = page(bank, tagId).requireView().findViewById<RecyclerView>(R.id.mRecyclerViews)

    private fun exercise(extras: Intent): ExerciseActivity {
        val a = Robolectric.buildActivity(ExerciseActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ExerciseActivity::class.java).putExtras(extras)).setup().get()
        // Questions begin at pager position 1, as the 1/1 and 1/2 counters read on page(1) show,
        // so currentItem reaching 1 means they have arrived.
        settle { a.findViewById<ViewPager2>(R.id.examRecycler).currentItem == 1 }
        return a
    }

    /** The question page at [position] of the exercise pager, once it is on screen. */
    private fun ExerciseActivity.page(position: Int): View {
        val pager = findViewById<ViewPager2>(R.id.examRecycler)
        // The bound page is reached through the pager's first child, its inner RecyclerView.
        settle { pager.currentItem == position && (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position) != null }
        return (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * first throws if no row shows exactly this text.
     */
    private fun View.option(text: String): View = rowsOf(findViewById(R.id.itemExamRecycler)).first { it.text(R.id.itemAnswerTitle) == text }.findViewById(R.id.itemAnswerLayout)

    /** Next on the last question: ExamOverActivity opens with the score. */
    private fun over(a: ExerciseActivity): Triple<String, String, String> {
        a.findViewById<View>(R.id.nextExamView).performClick()
        // The exercise must be closing itself as it hands over to the score screen.
        assertTrue(a.isFinishing)
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(ExamOverActivity::class.java.name, intent.component!!.className)
        // The score screen is built from the started intent and destroyed once its three texts are
        // read.
        val over = Robolectric.buildActivity(ExamOverActivity::class.java, intent).setup()
        val texts = listOf(R.id.examOverTitle, R.id.examOverTip, R.id.examOverNum).map { over.get().findViewById<TextView>(it).text.toString() }
        over.destroy()
        return Triple(texts[0], texts[1], texts[2])
    }

    private fun assertExercise(id: String, title: String, pageSize: String): Intent {
        // Peeked until the start appears, then removed, so each call uses up one started intent.
        settle { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ExerciseActivity::class.java.name, intent.component!!.className)
        // Compared as one list, so a mismatch shows all three extras at once.
        assertEquals(listOf(id, title, pageSize), listOf("id", "title", "pageSize").map { intent.getStringExtra(it) })
        return intent
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun rowsOf(list: RecyclerView): List<View> {
        // Idled first so adapter updates land; positions with no bound holder are left out.
        shadowOf(Looper.getMainLooper()).idle()
        return (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
    }
}
