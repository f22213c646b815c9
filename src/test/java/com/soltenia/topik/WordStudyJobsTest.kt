/*
 * Robolectric tests for the daily word task, study rounds, the round-end screen, the spelling
 * test, the new-word book and the timer ring. learner logs a user in and takes book 1 through
 * WordRepository, so every test starts with six new words and no reviews. Study screens are opened
 * through open(), which records each controller for teardown. The @Before method makes a Google
 * Korean TTS engine look installed. Tests trigger the TTS init listener with ttsReady(), because
 * the shadow engine does not call it by itself. Progress is checked through the app's own
 * repositories: task() reads new/review counts, and other calls report finished or misspelled
 * words. These counts move as screens report what the user saw.
 */
package com.soltenia.topik

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.repository.NewWordRepository
import com.soltenia.topik.repository.PlayWordRepository
import com.soltenia.topik.repository.ReadyStudyRepository
import com.soltenia.topik.repository.SpellRepository
import com.soltenia.topik.repository.WordRepository
import com.soltenia.topik.view.activity.MainActivity
import com.soltenia.topik.view.activity.ReadyStudyActivity
import com.soltenia.topik.view.activity.SpellActivity
import com.soltenia.topik.view.activity.StudyOverActivity
import com.soltenia.topik.view.activity.WordStudyActivity
import com.soltenia.topik.view.fragment.NewWordFragment
import com.soltenia.topik.viewmodel.NewWordViewModel
import com.soltenia.topik.widget.CircularProgressView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration
import java.util.Locale

/** Jobs 20 to 24: today's task, studying words, the round end, the spelling test and the new-word book. */
@RunWith(RobolectricTestRunner::class)
class WordStudyJobsTest {
    /**
     * Every controller built here, destroyed in reverse order after each test.
     */
    private val built = ArrayList<ActivityController<*>>()
    private val book = "TOPIK初级核心词汇"

    /**
     * Makes ko_KR available under the "google" variant and installs the com.google.android.tts
     * package, so the app finds a Google Korean voice. The bundled-engine test removes that
     * package again.
     */
    @Before
    fun googleTts() {
        // Robolectric's TTS shadow stands in for Google's engine, whose Korean voice answers ko_KR with LANG_COUNTRY_AVAILABLE.
        ShadowTextToSpeech.addLanguageAvailability(Locale("ko", "KR", "google"))
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.google.android.tts"
            applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.tts" }
        })
    }

    @After
    fun destroy() = built.reversed().forEach { if (!it.get().isDestroyed) it.destroy() }

    /** A fresh learner who has taken the free word book (the app's own shop/buyBook call). */
    private fun learner(phone: String) {
        Backend.server
        Backend.login(phone)
        runBlocking { WordRepository().buyBooks(call("book_id" to "1")) }
    }

    /**
     * Request parameters for the repositories: the current token under TopikAndroid.tokenName,
     * followed by the given pairs.
     */
    private fun call(vararg p: Pair<String, String>) = mapOf(TopikAndroid.tokenName to TopikAndroid.token, *p)

    /**
     * Int values are put as int extras and every other value as its string form. That is why
     * bookId 1 and "1" reach a screen as different extra types.
     */
    private fun <A : Activity> open(type: Class<A>, vararg extras: Pair<String, Any>): ActivityController<A> {
        val intent = Intent(RuntimeEnvironment.getApplication(), type)
        for ((k, v) in extras) if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v.toString())
        return open(type, intent)
    }

    private fun <A : Activity> open(type: Class<A>, intent: Intent) = Robolectric.buildActivity(type, intent).setup().also { built.add(it) }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    private fun nextStarted(): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        waitUntil { app.nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    /**
     * Prints the extras as "key=value" pairs in sorted key order, so assertions do not depend on
     * the order the extras were put.
     */
    private fun Intent.extras() = extras!!.keySet().sorted().joinToString(" ") { "$it=${extras!!.get(it)}" }

    /** The engine the screen just made has bound: the app's init listener runs. */
    private fun ttsReady(): ShadowTextToSpeech =
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).also { it.onInitListener.onInit(TextToSpeech.SUCCESS) }

    /** The study card on screen once the pager has scrolled: number, word, Chinese. */
    private fun WordStudyActivity.card(position: Int): String {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val card = findViewById<RecyclerView>(R.id.playRecycler).layoutManager!!.findViewByPosition(position)!!
        return listOf(R.id.itemPlayNumber, R.id.itemPlayText, R.id.itemPlayCxContent).joinToString(" ") { card.findViewById<TextView>(it).text }
    }

    /**
     * The adapter holds two more items than the round's words, so loaded(6) waits for 8 items.
     */
    private fun WordStudyActivity.loaded(words: Int) = findViewById<RecyclerView>(R.id.playRecycler).adapter!!.let { waitUntil { it.itemCount == words + 2 } }

    /**
     * Today's counts for book 1 as "new/review"; for example "4/2" after two of six words are
     * finished.
     */
    private fun task() = runBlocking { ReadyStudyRepository().wordTask(call("book_id" to "1")).data }.let { "${it.new}/${it.review}" }

    /**
     * Checks the counts on ReadyStudyActivity and where study leads for each state: straight to
     * new words, a review prompt, done for today, or an expired login.
     */
    @Test
    fun todaysTaskCountsAndTheStudyAndReviewChoices() {
        learner("13900070020")
        val ready = open(ReadyStudyActivity::class.java, "title" to book, "desc" to "初级考试高频词", "bookId" to 1)
        val screen = ready.get()
        waitUntil { screen.text(R.id.newWordCount) == "6" }
        assertEquals("0", screen.text(R.id.reviewCount))
        // With no review task, the review entry only toasts.
        screen.tap(R.id.reViewLayout)
        assertEquals("恭喜您没有复习任务", ShadowToast.getTextOfLatestToast())
        screen.tap(R.id.studyLayout)
        ttsReady()
        // With no review pending, study goes straight to new words once the engine is ready.
        assertEquals("from=new title=$book", nextStarted().extras())

        // Finishing ids 1 and 2 turns 6 new / 0 review into 4 new / 2 review. The restart cycle
        // makes the screen ask again.
        runBlocking { PlayWordRepository().wordFinish(call("ids" to "1,2,")) }
        ready.pause().stop().restart().start().resume()
        waitUntil { screen.text(R.id.reviewCount) == "2" }
        assertEquals("4", screen.text(R.id.newWordCount))
        screen.tap(R.id.studyLayout)
        ttsReady()
        // With reviews pending, study first asks. The positive button starts a review; the
        // negative button starts new words.
        val tip = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("2个单词等你来复习,先复习再学习更容易记住哦！", tip.findViewById<TextView>(android.R.id.message)!!.text)
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("from=review title=$book", nextStarted().extras())
        screen.tap(R.id.studyLayout)
        ttsReady()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals("from=new title=$book", nextStarted().extras())

        // Finishing the other four leaves no new words, so study only toasts that today's task is
        // done.
        runBlocking { PlayWordRepository().wordFinish(call("ids" to "3,4,5,6,")) }
        ready.pause().stop().restart().start().resume()
        waitUntil { screen.text(R.id.newWordCount) == "0" }
        screen.tap(R.id.studyLayout)
        assertEquals("很棒，学习任务已完成", ShadowToast.getTextOfLatestToast())

        // With a token the server rejects, the reload ends in the expired-login toast.
        TopikAndroid.token = "expired"
        ready.pause().stop().restart().start().resume()
        waitUntil { ShadowToast.getTextOfLatestToast() == "身份已过期，请重新登录" }
    }

    /**
     * With the Google engine removed, the study prompt's negative button offers the bundled TTS
     * installer. The installer is copied to the cache folder, which only the app can write, and
     * shared through FileProvider.
     */
    @Test
    fun withoutGoogleTtsTheBundledEngineIsCopiedWhereOnlyTheAppWritesAndOffered() {
        learner("13900070026")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).removePackage("com.google.android.tts")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val screen = open(ReadyStudyActivity::class.java, "title" to book, "bookId" to 1).get()
        waitUntil { screen.text(R.id.newWordCount) == "6" }
        screen.tap(R.id.studyLayout)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick() // 去安装
        // FileProvider keeps each authority's folders from its first use, which was in an earlier test's data folder.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        // The installer is offered through the app's FileProvider authority, under cache/apk.
        assertEquals("content://com.soltenia.topik.FileProvider/cache/apk/topiks.apk", nextStarted().data.toString())
        assertTrue(File(app.cacheDir, "apk/topiks.apk").canRead())
    }

    /**
     * Studies two cards, leaves the round early and checks that the two seen words were reported.
     * It then finishes a second round of the other four.
     */
    @Test
    fun studyingWordsShowsCardsSpeaksThemAndReportsWhatWasSeen() {
        learner("13900070021")
        val first = open(WordStudyActivity::class.java, "from" to "new", "title" to book)
        first.get().loaded(6)
        // A card reads "position/total word[pronunciation] Chinese".
        assertEquals("1/6 사과[사과] 苹果；道歉", first.get().card(1))
        assertEquals("사과", ttsReady().lastSpokenText)
        val firstEngine = ShadowTextToSpeech.getLastTextToSpeechInstance()
        first.get().tap(R.id.nextWordView)
        assertEquals("2/6 학교[학꾜] 学校", first.get().card(2))
        assertEquals("학교", ttsReady().lastSpokenText)
        // Moving to the next card shuts the old engine down before a new one is made.
        assertTrue(shadowOf(firstEngine).isShutdown) // one engine at a time
        first.get().tap(R.id.title_bar_finish)
        assertTrue(first.get().isFinishing)
        // Left while word/finish is on its way: the screen's requests are cancelled, and nothing may throw.
        val main = Thread.currentThread()
        val handler = main.uncaughtExceptionHandler
        val thrown = ArrayList<Throwable>()
        main.setUncaughtExceptionHandler { _, e -> thrown.add(e) }
        try {
            first.pause().stop().destroy()
            // Both words shown before leaving were reported, so today's task becomes 4 new and 2
            // review.
            waitUntil { task() == "4/2" }
        } finally {
            main.uncaughtExceptionHandler = handler
        }
        assertEquals(emptyList<Throwable>(), thrown)

        val second = open(WordStudyActivity::class.java, "from" to "new", "title" to book).get()
        second.loaded(4)
        assertEquals("1/4 친구[친구] 朋友", second.card(1))
        // The fourth "next" passes the last card and ends the round in StudyOverActivity.
        repeat(4) { second.tap(R.id.nextWordView) }
        val over = nextStarted()
        assertEquals(StudyOverActivity::class.java.name, over.component!!.className)
        // Each list is comma-joined with an "xx" entry at both ends and a trailing comma, and
        // cnWord puts the part of speech in parentheses before each meaning. flag carries the
        // round's from value.
        assertEquals(
            "xx,친구,먹다,예쁘다,공부하다,xx, | xx,3,4,5,6,xx, | ()xx,(명사)朋友,(동사)吃,(형용사)漂亮,(동사)学习,()xx, new $book",
            listOf("word", "ids", "cnWord").joinToString(" | ") { over.getStringExtra(it)!! } + " " + over.getStringExtra("flag") + " " + over.getStringExtra("title")
        )
        assertTrue(second.isFinishing)
        // All six words are now reported, so no new words remain and six are due for review.
        waitUntil { task() == "0/6" }
    }

    /**
     * Rounds with no cards, whether empty or failed, must not finish the screen when "next" is
     * tapped.
     */
    @Test
    fun aRoundWithoutWordsStaysPutOnNext() {
        learner("13900070025")
        runBlocking { PlayWordRepository().wordFinish(call("ids" to "1,2,3,4,5,6,")) } // no new word left today
        val done = open(WordStudyActivity::class.java, "from" to "new", "title" to book).get()
        // An empty round still has the two extra adapter items, since loaded(0) waits for 2.
        done.loaded(0)
        done.tap(R.id.nextWordView)
        assertFalse(done.isFinishing)
        // Error mode with no misspelled words. bookId is passed as a string here and index as an
        // int.
        val noWrongWords = open(WordStudyActivity::class.java, "from" to "error", "title" to book, "bookId" to "1", "index" to 1).get()
        noWrongWords.loaded(0)
        noWrongWords.tap(R.id.nextWordView)
        TopikAndroid.token = "expired" // the list request fails
        val failed = open(WordStudyActivity::class.java, "from" to "new", "title" to book).get()
        // A failed list request leaves the adapter with no items at all, not the two extra ones.
        failed.findViewById<RecyclerView>(R.id.playRecycler).adapter!!.let { waitUntil { it.itemCount == 0 } }
        failed.tap(R.id.nextWordView)
        assertFalse(failed.isFinishing)
    }

    /**
     * After one second of main-looper time, the end callback of a 600 ms ring animation must have
     * fired exactly once.
     */
    @Test
    fun theCardsTimerRingEndsOnce() {
        val ring = CircularProgressView(RuntimeEnvironment.getApplication())
        var ends = 0
        ring.setOnAnimatedResult { ends++ }
        ring.setProgress(90, 600)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1, ends)
    }

    /**
     * Checks the round-end screen for new and review rounds. "Continue" starts another round, the
     * spell entry passes the round on to SpellActivity, and giving up finishes the round end and
     * ReadyStudyActivity too.
     */
    @Test
    fun roundEndContinuesSpellsOrGivesUp() {
        learner("13900070022")
        val round = arrayOf("word" to "xx,사과,학교,xx,", "ids" to "xx,1,2,xx,", "cnWord" to "()xx,(명사)苹果；道歉,(명사)学校,()xx,", "title" to book)
        val over = open(StudyOverActivity::class.java, *round, "flag" to "new").get()
        assertEquals("$book 本组单词学习完成 继续学习", listOf(R.id.overTitle, R.id.overContent, R.id.goStudy).joinToString(" ") { over.text(it) })
        over.tap(R.id.goStudy)
        val next = nextStarted()
        // Continuing a new round starts WordStudyActivity with from=new.
        assertEquals(WordStudyActivity::class.java.name + " new", next.component!!.className + " " + next.getStringExtra("from"))

        val review = open(StudyOverActivity::class.java, *round, "flag" to "review").get()
        assertEquals("本组单词复习完成 继续复习", review.text(R.id.overContent) + " " + review.text(R.id.goStudy))
        review.tap(R.id.overStartEdt)
        val spell = nextStarted()
        assertEquals(SpellActivity::class.java.name, spell.component!!.className)
        // The spell screen gets the round's three lists unchanged, including the "xx" entries.
        assertEquals("cnWord=()xx,(명사)苹果；道歉,(명사)学校,()xx, ids=xx,1,2,xx, word=xx,사과,학교,xx,", spell.extras())
        assertTrue(review.isFinishing)

        val ready = open(ReadyStudyActivity::class.java, "title" to book, "bookId" to 1).get()
        val giveUp = open(StudyOverActivity::class.java, *round, "flag" to "new").get()
        giveUp.tap(R.id.overGiveUpEdt)
        // Giving up finishes both the round end and the ReadyStudyActivity behind it.
        assertTrue(giveUp.isFinishing && ready.isFinishing)
    }

    /**
     * Spells each word of a two-word round: empty input toasts, a correct word counts, a skip
     * shows and speaks the last word, and a wrong spelling is reported. It also checks that the
     * sounds still play after the screen goes away and comes back.
     */
    @Test
    fun spellingTestChecksEachWordAndReportsTheMisspelledOnes() {
        learner("13900070023")
        // The success and failure sounds, which the shadow player is told of.
        for (sound in listOf(R.raw.spell_suc, R.raw.spell_error)) {
            // Each raw sound is registered with a 300 ms duration, so the shadow player can
            // prepare and start it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.soltenia.topik/$sound"), ShadowMediaPlayer.MediaInfo(300, 0))
        }
        val screen = open(SpellActivity::class.java, "word" to "xx,사과,학교,xx,", "ids" to "xx,1,2,xx,", "cnWord" to "()xx,(명사)苹果；道歉,(명사)学校,()xx,")
        val spell = screen.get()
        // Progress starts at 0/2, with the Chinese meaning of the first word.
        assertEquals("0/2 (명사)苹果；道歉", spell.text(R.id.spellNumber) + " " + spell.text(R.id.spellCN))
        assertEquals("사과", ttsReady().lastSpokenText)
        val input = spell.findViewById<EditText>(R.id.spellEdt)
        spell.tap(R.id.nextSpell)
        assertEquals("请输入", ShadowToast.getTextOfLatestToast())
        input.setText("사과")
        spell.tap(R.id.nextSpell)
        assertEquals("1/2 사과", spell.text(R.id.spellNumber) + " " + spell.text(R.id.spellCN))
        // A correct spelling moves the count to 1/2 and starts a sound.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(spell.mediaPlayer).state)
        // From here the player fails as a device's does when used in a wrong state.
        shadowOf(spell.mediaPlayer).invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE
        val engine = ShadowTextToSpeech.getLastTextToSpeechInstance()
        spell.tap(R.id.cancelSpell) // skipped with one word left: that word is shown and read out
        assertEquals("胜利就在眼前，继续加油哦", ShadowToast.getTextOfLatestToast())
        assertEquals("(명사)学校", spell.text(R.id.spellCN))
        assertEquals("학교", ttsReady().lastSpokenText)
        assertTrue(shadowOf(engine).isShutdown)

        // A wrong spelling does not move the count. The screen shows the right word, and the word
        // is reported as misspelled.
        input.setText("학고")
        spell.tap(R.id.nextSpell)
        assertEquals("1/2 학교", spell.text(R.id.spellNumber) + " " + spell.text(R.id.spellCN))
        // The server's error-only plan must list exactly the misspelled word.
        waitUntil { runBlocking { NewWordRepository().wordPlan(call("onlyErr" to "1")) }.data.list.flatMap { it.list }.map { it.kr_words } == listOf("학교") }

        screen.pause().stop().restart().start().resume() // away and back: the sounds still play
        input.setText("학교")
        spell.tap(R.id.nextSpell)
        assertEquals("2/2", spell.text(R.id.spellNumber))
        // With invalid-state emulation on and after the restart, the sound still reaches STARTED.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(spell.mediaPlayer).state)
        spell.tap(R.id.nextSpell)
        val done = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("恭喜您完成本组词汇拼写！", shadowOf(done).message)
        // The finish dialog's negative button closes the spell screen.
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil { spell.isFinishing }
    }

    /**
     * The news tab is empty at first. After two misspellings it lists both words under book 1,
     * keeps a single divider through a rebind, and studies them in error mode starting from the
     * tapped word.
     */
    @Test
    fun newWordBookListsMisspelledWordsAndStudiesThemFromTheTappedOne() {
        learner("13900070024")
        // MainActivity reads TopikAndroid.first, so it is set before the screen opens.
        TopikAndroid.first = "topik"
        val main = open(MainActivity::class.java, Intent()).get()
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        tabs.selectedItemId = R.id.item_navigation_news
        val page = main.supportFragmentManager.fragments.filterIsInstance<NewWordFragment>().single()
        val groups = page.requireView().findViewById<RecyclerView>(R.id.expandableListView)
        waitUntil { groups.findViewById<TextView>(R.id.emptyTextView)?.text == "暂无生词，快去学习吧~" }

        // Reports ids 2 and 3 as misspelled, so the book's group below shows 2 words.
        runBlocking { SpellRepository().errWord(call("ids" to "2")); SpellRepository().errWord(call("ids" to "3")) }
        tabs.selectedItemId = R.id.item_navigation_home // back on the tab, the book is asked for again
        tabs.selectedItemId = R.id.item_navigation_news
        waitUntil { groups.findViewById<TextView>(R.id.expandedTitle)?.text == "$book | 2词" }
        val plan = ViewModelProvider(page)[NewWordViewModel::class.java].wordBean
        val shown = plan.value
        tabs.selectedItemId = R.id.item_navigation_home // once more: the group row is bound again
        tabs.selectedItemId = R.id.item_navigation_news
        // Waits for the LiveData to hold a new object, which means the third visit's reply has
        // arrived and the row was bound again.
        waitUntil { plan.value !== shown }
        shadowOf(Looper.getMainLooper()).idle()
        // After two rebinds the inner list still has exactly one item decoration.
        assertEquals(1, groups.findViewById<RecyclerView>(R.id.expandedRecycler).itemDecorationCount) // one divider
        val words = groups.findViewById<RecyclerView>(R.id.expandedRecycler)
        waitUntil { words.findViewHolderForAdapterPosition(1) != null }
        words.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.expandedContent).performClick()
        val errorMode = nextStarted()
        // The word tapped at list position 1 opens error mode with index=2.
        assertEquals("bookId=1 from=error index=2 title=$book", errorMode.extras())

        val study = open(WordStudyActivity::class.java, errorMode).get()
        study.loaded(2)
        // The error round holds both words and opens at the tapped one.
        assertEquals("1/2 친구[친구] 朋友", study.card(1))
        repeat(2) { study.tap(R.id.nextWordView) }
        // The round end of an error round uses the review wording.
        val over = open(StudyOverActivity::class.java, nextStarted()).get()
        assertEquals("本组单词复习完成", over.text(R.id.overContent))
        over.tap(R.id.goStudy)
        // "Continue" from the error round's end starts another error round that opens at the same
        // word.
        val again = open(WordStudyActivity::class.java, nextStarted()).get()
        again.loaded(2)
        assertEquals("1/2 친구[친구] 朋友", again.card(1))
    }
}
