package com.adsmogo.adapters.lmmob;

/**
 * 加载分析平台Html内容的线程<br>
 * analysis load html code task 
 */
final class FractalHtmlTask implements Runnable {

	private FractalAdapter adapter;
	private String htmlCode;

	public FractalHtmlTask(FractalAdapter adapter, String htmlCode) {
		this.adapter = adapter;
		this.htmlCode = htmlCode;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// Posted to the handler so that loadHtmlAd creates its WebView on the UI thread.
		adapter.loadHtmlAd(htmlCode);

	}

}
