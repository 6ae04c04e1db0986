package com.jalvorio.android.mathscramble;

import com.jalvorio.android.mathscramble.data.Question;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The state of one round: the current question, the tapped expression, score, solved count,
 * time left, and the difficulty and high score handed in from the menu.
 */
public class MissionData {
	public static final int MISSION_QUESTION = 0;
	private static final String[] OPERATORS = {"+", "-", "x"};
	private static MissionData instance = null;

	private final Random random = new Random();
	private Question currentQuestion = null;
	private String selectedVal = "";
	private int currentScore = 0;
	private int questionSolved = 0;
	private long timeLeft = 0;
	private int difficulty = 1;
	private int maxScore = 0;

	public static MissionData getInstance()
	{
		if (instance == null)
			instance = new MissionData();
		return instance;
	}

	public int getCurrentMissionType()
	{
		return MISSION_QUESTION;
	}

	/**
	 * 新的一局
	 */
	public void reset()
	{
		currentScore = 0;
		questionSolved = 0;
		timeLeft = 180000L;
		selectedVal = "";
	}

	/**
	 * 產生下一題: digits on even indices, operators on odd ones, and a target made by a real path
	 * of 1 to difficulty+1 operators through that grid.
	 */
	public void updateNextQuestion()
	{
		Question q = new Question();
		q.nums = new String[25];
		for (int i = 0; i < 25; i++)
			q.nums[i] = (i % 2 == 0) ? String.valueOf(1 + random.nextInt(9)) : OPERATORS[random.nextInt(3)];
		q.answer = evaluate(randomPath(q.nums, 1 + random.nextInt(difficulty + 1)));
		q.question = String.valueOf(q.answer);
		currentQuestion = q;
	}

	/**
	 * A walk over orthogonal neighbours that starts on a number and uses no cell twice, as the
	 * mission's click rules allow, with the given number of operators.
	 */
	private String randomPath(String[] nums, int operators)
	{
		while (true)
		{
			List<Integer> path = new ArrayList<Integer>();
			path.add(2 * random.nextInt(13));
			while (path.size() < 2 * operators + 1)
			{
				int last = path.get(path.size() - 1);
				List<Integer> next = new ArrayList<Integer>();
				for (int n : new int[] {last - 5, last + 5, last - 1, last + 1})
					if (n >= 0 && n < 25 && (n / 5 == last / 5 || n % 5 == last % 5) && !path.contains(n))
						next.add(n);
				if (next.isEmpty())
					break;
				path.add(next.get(random.nextInt(next.size())));
			}
			if (path.size() == 2 * operators + 1)
			{
				StringBuilder expression = new StringBuilder();
				for (int index : path)
					expression.append(nums[index]);
				return expression.toString();
			}
		}
	}

	/**
	 * 計算算式的值, x before + and -.
	 */
	private static int evaluate(String expression)
	{
		int total = 0, sign = 1, product = 1, number = 0;
		for (char c : (expression + "+").toCharArray())
		{
			if (c >= '0' && c <= '9')
			{
				number = number * 10 + (c - '0');
				continue;
			}
			product *= number;
			number = 0;
			if (c != 'x')
			{
				total += sign * product;
				product = 1;
				sign = (c == '-') ? -1 : 1;
			}
		}
		return total;
	}

	public boolean isAnswerCorrect(String ans)
	{
		if (evaluate(ans) != currentQuestion.answer)
			return false;
		questionSolved++;
		return true;
	}

	public Question getCurrentQuestion()
	{
		return currentQuestion;
	}

	public String getSelectedVal()
	{
		return selectedVal;
	}

	public void setSelectedVal(String selectedVal)
	{
		this.selectedVal = selectedVal;
	}

	public int getCurrentScore()
	{
		return currentScore;
	}

	public void addCurrentScore(int score)
	{
		currentScore += score;
	}

	public int getQuestionSolved()
	{
		return questionSolved;
	}

	public long getTimeLeft()
	{
		return timeLeft;
	}

	public void setTimeLeft(long timeLeft)
	{
		this.timeLeft = timeLeft;
	}

	public void addTimeLeft(long time)
	{
		timeLeft += time;
	}

	public int getDifficulty()
	{
		return difficulty;
	}

	public void setDifficulty(int difficulty)
	{
		this.difficulty = difficulty;
	}

	public int getMaxScore()
	{
		return maxScore;
	}

	public void setMaxScore(int maxScore)
	{
		this.maxScore = maxScore;
	}
}
